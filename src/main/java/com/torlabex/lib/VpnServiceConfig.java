/*
 * Holds VPN interface settings as a Java proxy over a natively held object: MTU, an address with
 * prefix length, a router address with prefix, allowed apps and DNS servers, each read and written
 * through a native getter and setter pair. Construction registers the proxy with Seq under its
 * refnum, either wrapping an existing object or allocating one via __New. equals, hashCode and
 * toString work only from the getters, so they reflect the current native values.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * VpnServiceConfig android vpn service config
 */
public final class VpnServiceConfig implements Seq.Proxy {
    static { Lib.touch(); }
    
    /**
     * Handle of the native object; fixed for the proxy's lifetime and left out of equality.
     */
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing native object; the public constructor allocates one through __New instead.
     */
    VpnServiceConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public VpnServiceConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public final native int getMTU();
    public final native void setMTU(int v);
    
    public final native String getAddress();
    public final native void setAddress(String v);
    
    public final native int getPrefixLength();
    public final native void setPrefixLength(int v);
    
    public final native String getRouterAddr();
    public final native void setRouterAddr(String v);
    
    public final native int getRouterPrefix();
    public final native void setRouterPrefix(int v);
    
    /**
     * AllowedApps and DnsServers are each held as one String, with no parsing or checks on this
     * side.
     */
    public final native String getAllowedApps();
    public final native void setAllowedApps(String v);
    
    public final native String getDnsServers();
    public final native void setDnsServers(String v);
    
    /**
     * Compares all seven properties in declaration order and returns at the first difference; the
     * four strings share one null-safe test in which two nulls match and a null against a value
     * does not.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VpnServiceConfig)) {
            return false;
        }
        VpnServiceConfig that = (VpnServiceConfig)o;
        if (this.getMTU() != that.getMTU()) {
            return false;
        }
        String thisAddress = this.getAddress();
        String thatAddress = that.getAddress();
        if (thisAddress == null) {
            if (thatAddress != null) {
                return false;
            }
        } else if (!thisAddress.equals(thatAddress)) {
            return false;
        }
        if (this.getPrefixLength() != that.getPrefixLength()) {
            return false;
        }
        String thisRouterAddr = this.getRouterAddr();
        String thatRouterAddr = that.getRouterAddr();
        if (thisRouterAddr == null) {
            if (thatRouterAddr != null) {
                return false;
            }
        } else if (!thisRouterAddr.equals(thatRouterAddr)) {
            return false;
        }
        if (this.getRouterPrefix() != that.getRouterPrefix()) {
            return false;
        }
        String thisAllowedApps = this.getAllowedApps();
        String thatAllowedApps = that.getAllowedApps();
        if (thisAllowedApps == null) {
            if (thatAllowedApps != null) {
                return false;
            }
        } else if (!thisAllowedApps.equals(thatAllowedApps)) {
            return false;
        }
        String thisDnsServers = this.getDnsServers();
        String thatDnsServers = that.getDnsServers();
        if (thisDnsServers == null) {
            if (thatDnsServers != null) {
                return false;
            }
        } else if (!thisDnsServers.equals(thatDnsServers)) {
            return false;
        }
        return true;
    }
    
    /**
     * Hashes the same seven properties in the same order as equals, so equal configs hash alike;
     * each call reads them natively again.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getMTU(),getAddress(),getPrefixLength(),getRouterAddr(),getRouterPrefix(),getAllowedApps(),getDnsServers()});
    }
    
    /**
     * With an MTU of 1500 the text starts VpnServiceConfig{MTU:1500, and ends with a comma before
     * the closing brace; null strings print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VpnServiceConfig").append("{");
        b.append("MTU:").append(getMTU()).append(",");
        b.append("Address:").append(getAddress()).append(",");
        b.append("PrefixLength:").append(getPrefixLength()).append(",");
        b.append("RouterAddr:").append(getRouterAddr()).append(",");
        b.append("RouterPrefix:").append(getRouterPrefix()).append(",");
        b.append("AllowedApps:").append(getAllowedApps()).append(",");
        b.append("DnsServers:").append(getDnsServers()).append(",");
        return b.append("}").toString();
    }
    
    private static native int __New();
    
}
