/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.speed;

/** One engine instance as the host uses it for the long link. */
public interface ILDSpeed {
    String getLogFileName();

    String getProxyAuthToken();

    void setLogLevel(String level);

    void setUidAndToken(String uid, String token);

    void startLongLink(LDLongLinkConfig config, ILDSpeedProtectAdapter protectAdapter, ILDLongLinkTaskCallback callback);

    void stopLongLink();
}
