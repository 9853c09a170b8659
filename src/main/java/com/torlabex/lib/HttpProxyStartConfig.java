/*
 * A Java handle to the native configuration object passed to TorlaBex.startHttpProxyV2. Lib's
 * static initializer runs first, so native methods are ready. Each getter and setter goes straight
 * to the native object named by refnum. Value equality, hashing and the string form are built from
 * the five fields read back through those getters.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * Config for http proxy start api
 */
public final class HttpProxyStartConfig implements Seq.Proxy {
    static { Lib.touch(); }

    /**
     * Identifies the native object. It is final, so the wrapper never changes which object it
     * points to.
     */
    public final int refnum;

    /**
     * Raises the native reference count before the handle is given to native code, then returns
     * the unchanged refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a native object that already exists, such as one returned from native code.
     */
    HttpProxyStartConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a new native object through __New.
     */
    public HttpProxyStartConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Get task id
     *
     * @return task id
     */
    public final native String getTaskId();
    /**
     * Set task id
     *
     * @param taskId task id
     */
    public final native void setTaskId(String taskId);

    /**
     * Get game id
     *
     * @return game id
     */
    public final native int getGameId();
    /**
     * Set game id
     *
     * @param gameId game id
     */
    public final native void setGameId(int gameId);

    /**
     * Get package id
     *
     * @return package id
     */
    public final native String getPackageId();
    /**
     * Set package id
     *
     * @param packageId package id
     */
    public final native void setPackageId(String packageId);

    /**
     * region id
     *
     * @return field value
     */
    public final native int getRegionId();
    /**
     * region id
     *
     * @param regionId field value
     */
    public final native void setRegionId(int regionId);

    /**
     * Get region code
     *
     * @return region code
     */
    public final native String getRegionCode();
    /**
     * Set region code
     *
     * @param regionCode region code
     */
    public final native void setRegionCode(String regionCode);

    /**
     * Checks the fields in order: task id, game id, package id, region id, region code. Strings
     * compare by value, with null equal only to null. The first difference returns false.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof HttpProxyStartConfig)) {
            return false;
        }
        HttpProxyStartConfig that = (HttpProxyStartConfig)o;
        java.lang.String thisTaskId = this.getTaskId();
        java.lang.String thatTaskId = that.getTaskId();
        if (thisTaskId == null) {
            if (thatTaskId != null) {
                return false;
            }
        } else if (!thisTaskId.equals(thatTaskId)) {
            return false;
        }
        if (this.getGameId() != that.getGameId()) {
            return false;
        }
        java.lang.String thisPackageId = this.getPackageId();
        java.lang.String thatPackageId = that.getPackageId();
        if (thisPackageId == null) {
            if (thatPackageId != null) {
                return false;
            }
        } else if (!thisPackageId.equals(thatPackageId)) {
            return false;
        }
        if (this.getRegionId() != that.getRegionId()) {
            return false;
        }
        java.lang.String thisRegionCode = this.getRegionCode();
        java.lang.String thatRegionCode = that.getRegionCode();
        if (thisRegionCode == null) {
            if (thatRegionCode != null) {
                return false;
            }
        } else if (!thisRegionCode.equals(thatRegionCode)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Uses the same five fields as equals, so configs that are equal also hash equal.
        return Arrays.hashCode(new Object[]{ getTaskId(), getGameId(), getPackageId(), getRegionId(), getRegionCode() });
    }

    @Override public java.lang.String toString() {
        StringBuilder b = new StringBuilder();
        b.append("HttpProxyStartConfig").append("{");
        b.append("TaskId:").append(getTaskId()).append(",");
        b.append("GameId:").append(getGameId()).append(",");
        b.append("PackageId:").append(getPackageId()).append(",");
        b.append("RegionId:").append(getRegionId()).append(",");
        // Leaves a trailing comma before the closing brace, for example
        // "HttpProxyStartConfig{TaskId:t1,GameId:5,PackageId:null,RegionId:2,RegionCode:null,}".
        b.append("RegionCode:").append(getRegionCode()).append(",");
        return b.append("}").toString();
    }
}
