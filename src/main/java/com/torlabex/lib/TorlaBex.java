package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * App instance of TorlaBex lib
 */
public final class TorlaBex implements Seq.Proxy {
    static { Lib.touch(); }

    /**
     * Handle to the native instance that runs tasks; the wrapper itself holds no state.
     */
    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an instance returned from native code, such as the one from Lib.newInstanceV2.
     */
    TorlaBex(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public TorlaBex() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    /**
     * Set log level
     *
     * @param level level
     */
    public native void setLogLevel(String level);

    /**
     * Set uid and token
     *
     * @param uid   uid
     * @param token token
     */
    public native void setUidAndToken(String uid, String token);

    /**
     * Start boost task
     *
     * @param conf     config
     * @param adapter  system adapter
     * @param callback task changed callback
     */
    public native void startBoost(BoostTaskConfig conf, AndroidAdapter adapter, BoostCallback callback);

    /**
     * Start LongLink service
     *
     * @param config  config
     * @param adapter protect callback
     * @param cb      task changed callback
     */
    public native void startLongLink(BoostTaskConfig config, ProtectCallAdapter adapter, TaskCallback cb);

    /**
     * Stop boost task
     */
    public native void stopBoost();

    /**
     * Stop LongLink service
     *
     * @throws Exception
     */
    public native void stopLongLink() throws Exception;

    /**
     * Update network state
     *
     * @param wifiConnected      wifi is connected
     * @param telephonyConnected telephony is connected
     * @param wifiEpoch          count of wifi network switches
     * @param cellularEpoch      count of cellular network switches
     */
    public native void updateNetworkState(boolean wifiConnected, boolean telephonyConnected, long wifiEpoch, long cellularEpoch);

    /**
     * Start http-proxy(V2) service
     *
     * @param config http-proxy config
     * @param cb     task changed callback
     */
    public native void startHttpProxyV2(HttpProxyStartConfig config, TaskCallback cb);

    /**
     * Stop http-proxy(V2) service
     */
    public native void stopHttpProxyV2();

    /**
     * Get trace target list
     *
     * @return trace target list
     */
    public native String getTraceTargets();

    /**
     * Get log file name
     *
     * @return log file name
     */
    public native String getLogFileName();

    /**
     * Get proxy auth token v2
     *
     * @return proxy auth token v2
     */
    public native String getProxyAuthTokenV2();

    /**
     * No fields exist on the Java side, so any two TorlaBex wrappers compare equal, whatever native
     * instance they wrap.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TorlaBex)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // With no fields to hash, every instance gets the same hash code.
        return Arrays.hashCode(new Object[]{  });
    }

    @Override public java.lang.String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TorlaBex").append("{");
        return b.append("}").toString();
    }
}
