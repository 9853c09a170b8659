/*
 * A Java handle to a native boost-task configuration object, used by TorlaBex.startBoost and
 * startLongLink. The static block runs Lib's initializer, which loads Seq and runs the native
 * _init before any native method here is called. Every getter and setter reads or writes the
 * native object named by refnum, so no field values are held in Java. For the same reason, equals,
 * hashCode and toString read current native values through the getters and do not compare wrapper
 * identity.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * Boost task config
 */
public final class BoostTaskConfig implements Seq.Proxy {
    static { Lib.touch(); }

    /**
     * The key of the native object in Seq's reference table. It is final, so a wrapper stays bound
     * to one object for its whole life.
     */
    public final int refnum;

    /**
     * Raises the native reference count for this object and returns the same refnum, so the object
     * stays alive while the native side holds it.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing native object whose refnum the native side has passed over, without
     * allocating a new one.
     */
    BoostTaskConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Allocates a fresh native object through __New and registers this wrapper as its owner.
     */
    public BoostTaskConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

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
     * Get region id
     *
     * @return region id
     */
    public final native int getRegionId();
    /**
     * Set region id
     *
     * @param regionId region id
     */
    public final native void setRegionId(int regionId);

    /**
     * Get game infos
     *
     * @return game infos
     */
    public final native String getGameInfos();
    /**
     * Set game infos
     *
     * @param gameInfos game infos
     */
    public final native void setGameInfos(String gameInfos);

    /**
     * 数据通道
     *
     * @return field value
     */
    public final native String getDataplaneMode();
    /**
     * 数据通道
     *
     * @param dataplaneMode field value
     */
    public final native void setDataplaneMode(String dataplaneMode);

    /**
     * Compares the six fields in order and stops at the first mismatch. A null string matches only
     * another null string. For example, two configs both with task id "t1" but with game ids 1 and
     * 2 return false at the game id check.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BoostTaskConfig)) {
            return false;
        }
        BoostTaskConfig that = (BoostTaskConfig)o;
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
        java.lang.String thisGameInfos = this.getGameInfos();
        java.lang.String thatGameInfos = that.getGameInfos();
        if (thisGameInfos == null) {
            if (thatGameInfos != null) {
                return false;
            }
        } else if (!thisGameInfos.equals(thatGameInfos)) {
            return false;
        }
        java.lang.String thisDataplaneMode = this.getDataplaneMode();
        java.lang.String thatDataplaneMode = that.getDataplaneMode();
        if (thisDataplaneMode == null) {
            if (thatDataplaneMode != null) {
                return false;
            }
        } else if (!thisDataplaneMode.equals(thatDataplaneMode)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Hashes the same six fields in the same order as equals, so equal configs get equal
        // hashes. Because a setter changes the native value, changing a config while it sits in a
        // hash-based collection leaves it filed under its old hash.
        return Arrays.hashCode(new Object[]{ getTaskId(), getGameId(), getPackageId(), getRegionId(), getGameInfos(), getDataplaneMode() });
    }

    @Override public java.lang.String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BoostTaskConfig").append("{");
        b.append("TaskId:").append(getTaskId()).append(",");
        b.append("GameId:").append(getGameId()).append(",");
        b.append("PackageId:").append(getPackageId()).append(",");
        b.append("RegionId:").append(getRegionId()).append(",");
        b.append("GameInfos:").append(getGameInfos()).append(",");
        // Every field, including the last, is followed by a comma, giving output such as
        // "BoostTaskConfig{TaskId:t1,GameId:3,...,DataplaneMode:null,}". Null strings print as
        // "null".
        b.append("DataplaneMode:").append(getDataplaneMode()).append(",");
        return b.append("}").toString();
    }
}
