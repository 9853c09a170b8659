/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.impl;

import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters;

import java.util.Map;

/** The app's start info, read as request parameters; null strings read as empty. */
public class QuaviViaAdapterRequestParametersImpl implements QuaviViaAdapterRequestParameters {
    private final LDStartAccInfo info;

    private QuaviViaAdapterRequestParametersImpl(LDStartAccInfo info) {
        this.info = info;
    }

    public static QuaviViaAdapterRequestParameters convert(QuaviViaSetting setting, LDStartAccInfo info, Map<String, Object> localExtra) {
        return new QuaviViaAdapterRequestParametersImpl(info);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public String getGamePackage() {
        return text(info.gamePackage);
    }

    @Override
    public String getGameName() {
        return text(info.gameName);
    }

    @Override
    public Long getGameId() {
        return info.gameId;
    }

    @Override
    public String getRegionId() {
        return text(info.regionId);
    }

    @Override
    public String getUserId() {
        return text(info.userId);
    }

    @Override
    public String getAuthToken() {
        return text(info.authToken);
    }

    @Override
    public String getAccelId() {
        return text(info.accelId);
    }

    @Override
    public String getDeviceId() {
        return info.deviceId;
    }

    @Override
    public boolean isAutoDualChannel() {
        return info.autoDualChannel;
    }

    @Override
    public Integer getNotifySmallIcon() {
        return info.notifySmallIcon;
    }

    @Override
    public Integer getNotifyLargeIcon() {
        return info.notifyLargeIcon;
    }

    @Override
    public Long getTraceTargetsDelayMillis() {
        return info.traceTargetsDelayMillis;
    }

    @Override
    public Boolean getGooglePlayBoost() {
        return info.googlePlayBoost;
    }
}
