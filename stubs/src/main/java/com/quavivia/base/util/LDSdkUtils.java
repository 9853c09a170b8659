/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import com.quavivia.base.QuaviVia;

/** What the host knows of the device it runs on. */
public final class LDSdkUtils {
    private static final String OPEN_ID_KEY = "ld_open_id";

    private LDSdkUtils() {
    }

    /** This host runs on no emulator of the maker's. */
    public static boolean isLdPlayer() {
        return false;
    }

    /** The emulator's version; empty where there is none. */
    public static String getMnqVersion() {
        return "";
    }

    /** An id for this install, made once and kept. */
    public static synchronized String getOpenId() {
        LDSp sp = LDSp.getInstance(QuaviVia.getApp());
        String openId = sp.getString(OPEN_ID_KEY);
        if (openId.isEmpty()) {
            openId = LDUtil.genUUID();
            sp.put(OPEN_ID_KEY, openId);
        }
        return openId;
    }

    public static void runOnUiThread(Runnable runnable) {
        LDThreadUtils.runOnUiThread(runnable);
    }
}
