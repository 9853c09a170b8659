/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** What the app asks to accelerate; null leaves a value to the service's default. */
public class LDStartAccInfo {
    public String gamePackage;
    public String gameName;
    public Long gameId;
    public String regionId;
    public String userId;
    public String authToken;
    public String accelId;
    public String deviceId;
    public boolean autoDualChannel;
    public Integer notifySmallIcon;
    public Integer notifyLargeIcon;
    public Long traceTargetsDelayMillis;
    public Boolean googlePlayBoost;
}
