package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * game info
 */
public final class GameInfo implements Seq.Proxy {
    static { Lib.touch(); }

    /**
     * Native handle; the game id, region id and platform flag live on the native side.
     */
    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a native object handed over by the bridge without creating a new one.
     */
    GameInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public GameInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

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
     * 是否平台
     *
     * @return field value
     */
    public final native boolean getIsPlatform();
    /**
     * 是否平台
     *
     * @param isPlatform field value
     */
    public final native void setIsPlatform(boolean isPlatform);

    /**
     * Text form is built on the native side, and toString returns it unchanged.
     */
    public native String string();

    /**
     * Equality uses only the three field values, never the refnum.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof GameInfo)) {
            return false;
        }
        GameInfo that = (GameInfo)o;
        if (this.getGameId() != that.getGameId()) {
            return false;
        }
        if (this.getRegionId() != that.getRegionId()) {
            return false;
        }
        if (this.getIsPlatform() != that.getIsPlatform()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Booleans and ints are boxed here, so their hash codes match the equals fields.
        return Arrays.hashCode(new Object[]{ getGameId(), getRegionId(), getIsPlatform() });
    }

    @Override public java.lang.String toString() {
        return string();
    }
}
