/*
 * A Java handle to the native start-up configuration that Lib.newInstanceV2 takes together with a
 * LogWriter to create a TorlaBex instance. The static block runs Lib's initializer before any
 * native call. Cache directory, server host, channel id, device id and the multipath flag all live
 * in the native object named by refnum and are read or written only through the native accessors.
 * Equality, hashing and the string form read those five values back at call time, so a later
 * setter changes the result of each.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

public final class InitConfig implements Seq.Proxy {
    static { Lib.touch(); }

    /**
     * The handle that every native accessor uses to find this object. It is final, so it is fixed
     * at construction.
     */
    public final int refnum;

    /**
     * Adds a native reference to the object, keeping it alive while it is held outside this
     * wrapper, and returns the same refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Binds to a native object that already exists, with no allocation.
     */
    InitConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a new native object with __New, then registers this wrapper with Seq.
     */
    public InitConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * resource dir, such as cacerts
     *
     * @return field value
     */
    public final native String getCacheDir();
    /**
     * resource dir, such as cacerts
     *
     * @param cacheDir field value
     */
    public final native void setCacheDir(String cacheDir);

    /**
     * BizServerHost domain of bizServer
     *
     * @return field value
     */
    public final native String getBizServerHost();
    /**
     * BizServerHost domain of bizServer
     *
     * @param bizServerHost field value
     */
    public final native void setBizServerHost(String bizServerHost);

    /**
     * ChannelId cid of bizServer
     *
     * @return field value
     */
    public final native int getChannelId();
    /**
     * ChannelId cid of bizServer
     *
     * @param channelId field value
     */
    public final native void setChannelId(int channelId);

    /**
     * DeviceId uuid of bizServer
     *
     * @return field value
     */
    public final native String getDeviceId();
    /**
     * DeviceId uuid of bizServer
     *
     * @param deviceId field value
     */
    public final native void setDeviceId(String deviceId);

    /**
     * 是否启用多路径
     *
     * @return field value
     */
    public final native boolean getEnableMultipath();
    /**
     * 是否启用多路径
     *
     * @param enableMultipath field value
     */
    public final native void setEnableMultipath(boolean enableMultipath);

    /**
     * Compares cache directory, server host, channel id, device id and multipath flag in that
     * order. Null strings equal only null. For example, configs that are alike except for channel
     * ids 7 and 8 return false at the channel id check.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof InitConfig)) {
            return false;
        }
        InitConfig that = (InitConfig)o;
        java.lang.String thisCacheDir = this.getCacheDir();
        java.lang.String thatCacheDir = that.getCacheDir();
        if (thisCacheDir == null) {
            if (thatCacheDir != null) {
                return false;
            }
        } else if (!thisCacheDir.equals(thatCacheDir)) {
            return false;
        }
        java.lang.String thisBizServerHost = this.getBizServerHost();
        java.lang.String thatBizServerHost = that.getBizServerHost();
        if (thisBizServerHost == null) {
            if (thatBizServerHost != null) {
                return false;
            }
        } else if (!thisBizServerHost.equals(thatBizServerHost)) {
            return false;
        }
        if (this.getChannelId() != that.getChannelId()) {
            return false;
        }
        java.lang.String thisDeviceId = this.getDeviceId();
        java.lang.String thatDeviceId = that.getDeviceId();
        if (thisDeviceId == null) {
            if (thatDeviceId != null) {
                return false;
            }
        } else if (!thisDeviceId.equals(thatDeviceId)) {
            return false;
        }
        // The flag is a primitive boolean, so a direct comparison is enough.
        if (this.getEnableMultipath() != that.getEnableMultipath()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Boxes the channel id and flag and hashes all five values in the same order as equals.
        return Arrays.hashCode(new Object[]{ getCacheDir(), getBizServerHost(), getChannelId(), getDeviceId(), getEnableMultipath() });
    }

    @Override public java.lang.String toString() {
        StringBuilder b = new StringBuilder();
        b.append("InitConfig").append("{");
        b.append("CacheDir:").append(getCacheDir()).append(",");
        b.append("BizServerHost:").append(getBizServerHost()).append(",");
        b.append("ChannelId:").append(getChannelId()).append(",");
        b.append("DeviceId:").append(getDeviceId()).append(",");
        b.append("EnableMultipath:").append(getEnableMultipath()).append(",");
        // The output ends with a comma before the brace, for example
        // "InitConfig{CacheDir:/c,BizServerHost:h,ChannelId:7,DeviceId:null,EnableMultipath:false,}".
        return b.append("}").toString();
    }
}
