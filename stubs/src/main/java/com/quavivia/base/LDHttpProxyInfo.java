/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

/** Where the engine's HTTP proxy listens, and the token it asks for. */
public class LDHttpProxyInfo {
    public String host = "";
    public int port;
    public String authToken = "";

    @Override
    public String toString() {
        return "LDHttpProxyInfo{host=" + host + ", port=" + port + ", authToken=" + authToken + '}';
    }
}
