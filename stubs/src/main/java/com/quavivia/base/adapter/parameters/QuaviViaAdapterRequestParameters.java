/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.parameters;

/** One start request as an adapter sees it. */
public interface QuaviViaAdapterRequestParameters {
    String getGamePackage();

    String getGameName();

    Long getGameId();

    String getRegionId();

    String getUserId();

    String getAuthToken();

    String getAccelId();

    String getDeviceId();

    boolean isAutoDualChannel();

    Integer getNotifySmallIcon();

    Integer getNotifyLargeIcon();

    Long getTraceTargetsDelayMillis();

    Boolean getGooglePlayBoost();
}
