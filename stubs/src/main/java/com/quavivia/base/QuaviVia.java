/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import android.app.Application;
import android.content.Context;

import com.quavivia.base.protocol.IProtocol;
import com.quavivia.base.protocol.LDProtocolManager;
import com.quavivia.base.util.LDUtil;

import java.util.List;

/** The host's global state: the app, its setting, and the values read from them. */
public final class QuaviVia {
    /** System property that points the acc API at a server; the setting's base URL otherwise. */
    public static final String BASE_URL_PROPERTY = "quavivia.baseUrl";
    /** Version code of this host SDK. */
    static final String SDK_VERSION_CODE = "12000";

    public static Application app;
    private static QuaviViaSetting setting = new QuaviViaSetting.Builder().build();

    private QuaviVia() {
    }

    /** What the host does first: keeps the app and its setting, and starts tracking activities. */
    public static void init(Context context, QuaviViaSetting appSetting) {
        app = (Application) context.getApplicationContext();
        setting = appSetting;
        LDUtil.trackActivities(app);
    }

    public static Application getApp() {
        return app;
    }

    public static String getDefaultBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, setting.baseUrl);
    }

    public static String getAppId() {
        return setting.appId;
    }

    public static String getSubAppId() {
        return setting.subAppId;
    }

    public static String getXTenantId() {
        return setting.xTenantId;
    }

    public static String getChannelId() {
        return setting.channelId;
    }

    public static String getSunChannelId() {
        return setting.subChannelId;
    }

    public static int getChannelIdAsInt() {
        try {
            return Integer.parseInt(setting.channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static QuaviViaRegion getRegion() {
        return setting.region;
    }

    /** Null when the setting leaves it to the device. */
    public static LDSdkLanguage getLanguage() {
        return setting.language;
    }

    public static boolean isDebugMode() {
        return setting.debugMode;
    }

    public static String getSpeedHost() {
        return setting.speedHost;
    }

    public static String getStderrLogPath() {
        return setting.stderrLogPath;
    }

    public static List<String> getAllowedApplications() {
        return setting.allowedApplications;
    }

    public static String getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /** Asked of the acc module that the patch registered; empty before it is registered. */
    public static String getAccVersionCode() {
        IProtocol acc = LDProtocolManager.getInstance().getProtocol("ld_module_acc");
        return acc == null ? "" : String.valueOf((Object) acc.invokeMethod("getAccSdkVersionCode"));
    }
}
