/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** What the app asks of the engine's HTTP proxy. */
public class LDStartHttpProxyInfo {
    public String deviceId;
    public int gameId;
    public String packageId;
    public int regionId;
    public String regionCode;
    public String userId;
    public String userToken;
}
