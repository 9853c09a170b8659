/*
 * Holds an immutable snapshot of whether Wi-Fi and cellular are available, plus an epoch counter
 * for each network. The four values are handed unchanged to the acceleration core's
 * updateNetworkState. EMPTY (both unavailable, both epochs 0) is the snapshot SpeedClient sends
 * when dual-channel mode is off. equals and hashCode use the same four fields, so equal snapshots
 * always hash alike.
 */
package com.quavivia.sdk.speed;

/**
 * Immutable multipath network availability snapshot.
 */
public final class MultiPathNetworkState {
    private final boolean wifiAvailable;
    private final boolean cellularAvailable;
    private final long wifiEpoch;
    private final long cellularEpoch;

    /**
     * Shared "nothing available" value, so callers can pass a snapshot without building one.
     */
    public static final MultiPathNetworkState EMPTY =
            new MultiPathNetworkState(false, false, 0L, 0L);

    public MultiPathNetworkState(boolean wifiAvailable, boolean cellularAvailable,
                                 long wifiEpoch, long cellularEpoch) {
        this.wifiAvailable = wifiAvailable;
        this.cellularAvailable = cellularAvailable;
        this.wifiEpoch = wifiEpoch;
        this.cellularEpoch = cellularEpoch;
    }

    public boolean isWifiAvailable() {
        return wifiAvailable;
    }

    public boolean isCellularAvailable() {
        return cellularAvailable;
    }

    public long getWifiEpoch() {
        return wifiEpoch;
    }

    public long getCellularEpoch() {
        return cellularEpoch;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MultiPathNetworkState)) return false;

        MultiPathNetworkState that = (MultiPathNetworkState) other;
        return wifiAvailable == that.wifiAvailable
                && cellularAvailable == that.cellularAvailable
                && wifiEpoch == that.wifiEpoch
                && cellularEpoch == that.cellularEpoch;
    }

    @Override
    public int hashCode() {
        // The fields are combined in a fixed order with multiplier 31, so swapping the Wi-Fi and
        // cellular values usually changes the hash.
        int result = wifiAvailable ? 1 : 0;
        result = 31 * result + (cellularAvailable ? 1 : 0);
        result = 31 * result + Long.hashCode(wifiEpoch);
        result = 31 * result + Long.hashCode(cellularEpoch);
        return result;
    }

    @Override
    public String toString() {
        return "LDMultiPathNetworkState{"
                + "wifiAvailable=" + wifiAvailable
                + ", cellularAvailable=" + cellularAvailable
                + ", wifiEpoch=" + wifiEpoch
                + ", cellularEpoch=" + cellularEpoch
                + '}';
    }
}
