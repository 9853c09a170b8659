/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavivia.base.QuaviVia;

public final class LDDeviceUtils {
    private LDDeviceUtils() {
    }

    public static int getSDKVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAppVersionCode() {
        PackageInfo info = appPackageInfo();
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    public static String getAppVersionName() {
        PackageInfo info = appPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo appPackageInfo() {
        try {
            return QuaviVia.getApp().getPackageManager().getPackageInfo(QuaviVia.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
