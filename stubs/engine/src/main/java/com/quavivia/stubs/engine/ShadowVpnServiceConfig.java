/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.VpnServiceConfig;

import go.Seq;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's VpnServiceConfig object: keeps each value that is set and gives it back. */
@Implements(VpnServiceConfig.class)
public class ShadowVpnServiceConfig {
    private int mtu;
    private String address;
    private int prefixLength;
    private String routerAddr;
    private int routerPrefix;
    private String allowedApps;
    private String dnsServers;

    /**
     * No engine object is made here, only a reference number, and every getter and setter below
     * reads or writes this shadow's own field instead of the engine, so an unset string reads as
     * null and an unset number as 0.
     */
    @Implementation
    protected static int __New() {
        return Seq.newRefnum();
    }

    @Implementation
    protected int getMTU() {
        return mtu;
    }

    @Implementation
    protected void setMTU(int value) {
        mtu = value;
    }

    @Implementation
    protected String getAddress() {
        return address;
    }

    @Implementation
    protected void setAddress(String value) {
        address = value;
    }

    @Implementation
    protected int getPrefixLength() {
        return prefixLength;
    }

    @Implementation
    protected void setPrefixLength(int value) {
        prefixLength = value;
    }

    @Implementation
    protected String getRouterAddr() {
        return routerAddr;
    }

    @Implementation
    protected void setRouterAddr(String value) {
        routerAddr = value;
    }

    @Implementation
    protected int getRouterPrefix() {
        return routerPrefix;
    }

    @Implementation
    protected void setRouterPrefix(int value) {
        routerPrefix = value;
    }

    @Implementation
    protected String getAllowedApps() {
        return allowedApps;
    }

    @Implementation
    protected void setAllowedApps(String value) {
        allowedApps = value;
    }

    @Implementation
    protected String getDnsServers() {
        return dnsServers;
    }

    @Implementation
    protected void setDnsServers(String value) {
        dnsServers = value;
    }
}
