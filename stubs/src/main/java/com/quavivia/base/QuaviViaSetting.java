/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import java.util.ArrayList;
import java.util.List;

/** The app's values for the host, set once through the builder. */
public class QuaviViaSetting {
    String appId = "";
    String subAppId = "";
    String xTenantId = "";
    String channelId = "0";
    String subChannelId = "";
    QuaviViaRegion region = QuaviViaRegion.DOMESTIC;
    LDSdkLanguage language;
    boolean debugMode;
    String speedHost = "";
    String stderrLogPath;
    String baseUrl = "";
    List<String> allowedApplications = new ArrayList<>();

    public static class Builder {
        private final QuaviViaSetting setting = new QuaviViaSetting();

        public Builder setAppId(String appId, String subAppId, String xTenantId) {
            setting.appId = appId;
            setting.subAppId = subAppId;
            setting.xTenantId = xTenantId;
            return this;
        }

        public Builder setChannel(String channelId, String subChannelId) {
            setting.channelId = channelId;
            setting.subChannelId = subChannelId;
            return this;
        }

        public Builder setRegion(QuaviViaRegion region) {
            setting.region = region;
            return this;
        }

        /** Null follows the device's locale. */
        public Builder setLanguage(LDSdkLanguage language) {
            setting.language = language;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            setting.debugMode = debugMode;
            return this;
        }

        public Builder setSpeedHost(String speedHost) {
            setting.speedHost = speedHost;
            return this;
        }

        public Builder setStderrLogPath(String stderrLogPath) {
            setting.stderrLogPath = stderrLogPath;
            return this;
        }

        /** Used when the system property {@value QuaviVia#BASE_URL_PROPERTY} is not set. */
        public Builder setBaseUrl(String baseUrl) {
            setting.baseUrl = baseUrl;
            return this;
        }

        public Builder addAllowedApplication(String packageName) {
            setting.allowedApplications.add(packageName);
            return this;
        }

        public QuaviViaSetting build() {
            return setting;
        }
    }
}
