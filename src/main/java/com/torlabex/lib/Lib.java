package com.torlabex.lib;

import go.Seq;

/**
 * static methods
 */
public abstract class Lib {
    /**
     * Private constructor; only the static members are meant to be used.
     */
    private Lib() {}

    static { Seq.touch(); _init(); }
    /**
     * Empty on purpose: calling it forces the static initializer above to run.
     */
    public static void touch() {}
    private static native void _init();
    public static final String TASK_TYPE_BOOST = "BOOST";
    public static final String TASK_TYPE_HTTP_PROXY = "HTTP_PROXY";
    /**
     * Values for getDNSGroup and setDNSGroup.
     */
    public static final int DNSGroupDomestic = 0;
    public static final int DNSGroupOversea = 1;
    /**
     * The GatewayLatency constants are status codes; 0 means unknown and 1 means a valid
     * measurement, while 2 to 4 are distinct failure kinds.
     */
    public static final int GatewayLatencyNoGateway = 2;
    public static final int GatewayLatencyNoResponse = 3;
    public static final int GatewayLatencyProbeError = 4;
    public static final int GatewayLatencyUnknown = 0;
    public static final int GatewayLatencyValid = 1;

    /**
     * Get build version
     *
     * @return build version
     */
    public static native String getBuildVersion();

    /**
     * Set build version
     *
     * @param ver build version
     */
    public static native void setBuildVersion(String ver);

    /**
     * Get build commit
     *
     * @return build commit
     */
    public static native String getBuildCommit();

    /**
     * Set build commit
     *
     * @param commit build commit
     */
    public static native void setBuildCommit(String commit);

    /**
     * Get build time
     *
     * @return build time
     */
    public static native String getBuildTime();

    /**
     * Set build time
     *
     * @param tm build time
     */
    public static native void setBuildTime(String tm);

    /**
     * Redirect stderr to file
     *
     * @param path file path
     * @throws Exception
     */
    public static native void redirectStderr(String path) throws Exception;

    /**
     * New instance
     *
     * @param writer logwriter
     * @param cfg    instance config
     * @return instance
     */
    public static native TorlaBex newInstanceV2(LogWriter writer, InitConfig cfg);

    public static native int getDNSGroup();

    public static native int setDNSGroup(int t);

    /**
     * Get host's dns based on getDNSGroup()
     *
     * @return
     */
    public static native String getHostDNS();

    private static final class proxyAndroidAdapter implements Seq.Proxy, AndroidAdapter {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        /**
         * Created only from a native refnum; there is no public constructor.
         */
        proxyAndroidAdapter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Used to bind socket to specific interface
         *
         * @param socket      socket id
         * @param networkType network type, 1 for WLAN and 2 for cellular
         * @throws Exception
         */
        public native void bindSocketToNetwork(int socket, int networkType) throws Exception;

        /*
         * @param networkType network type, 1 for WLAN and 2 for cellular
         */
        public native String getGateway(int networkType);
        /**
         * Used to request a tun interface
         *
         * @param conf vpn service setting
         * @return tun fd
         * @throws Exception
         */
        public native int openTun(VpnServiceConfig conf) throws Exception;
        /**
         * Get android bootstrap dns setting
         *
         * @return dns setting with comma separated
         */
        public native String getHostDNS();

        public native boolean isPlayStoreFront();
        /**
         * Used to protect a socket out of vpn tunnel
         *
         * @param id socket id
         * @throws Exception
         */
        public native void protectCall(int id) throws Exception;
    }

    /**
     * Native-backed BoostCallback, so a callback made on the native side can be passed back into
     * Java APIs.
     */
    private static final class proxyBoostCallback implements Seq.Proxy, BoostCallback {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyBoostCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Called once per second when the service is running
         *
         * @param pkgLossStat   packet loss ratio
         * @param delay         delay
         * @param gatewayStatus gateway status, one of the GatewayLatency values
         * @param gatewayDelay  gateway delay
         */
        public native void onNetStat(String pkgLossStat, int delay, int gatewayStatus, int gatewayDelay);
        /**
         * Called once after calling startFunc
         *
         * @param taskId task id to specific which task
         * @param code   error code
         * @param reason error reason
         */
        public native void onStartFail(String taskId, int code, String reason);
        /**
         * Called once after calling startFunc
         *
         * @param taskId   task id to specific which task
         * @param respInfo start response info
         */
        public native void onStartSuccess(String taskId, String respInfo);
        /**
         * Called once when the service is stopped
         *
         * @param taskId task id to specific which task
         * @param code   error code
         * @param reason error reason
         */
        public native void onStop(String taskId, int code, String reason);
    }

    /**
     * Native-backed statistics callback.
     */
    private static final class proxyNetStatCallback implements Seq.Proxy, NetStatCallback {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyNetStatCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Called once per second when the service is running
         *
         * @param pkgLossStat   packet loss ratio
         * @param delay         delay
         * @param gatewayStatus gateway status, one of the GatewayLatency values
         * @param gatewayDelay  gateway delay
         */
        public native void onNetStat(String pkgLossStat, int delay, int gatewayStatus, int gatewayDelay);
    }

    /**
     * Lets a native log writer be used wherever Java expects a LogWriter.
     */
    private static final class proxyLogWriter implements Seq.Proxy, LogWriter {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyLogWriter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void log(String tag, String msg);
    }

    /**
     * Native-backed socket protector used for long-link tasks.
     */
    private static final class proxyProtectCallAdapter implements Seq.Proxy, ProtectCallAdapter {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyProtectCallAdapter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * @param id socket id
         * @throws Exception
         */
        public native void protectCall(int id) throws Exception;
    }

    /**
     * Native-backed task lifecycle callback used by the long-link and http-proxy starts.
     */
    private static final class proxyTaskCallback implements Seq.Proxy, TaskCallback {
        public final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyTaskCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        /**
         * Called once after calling startFunc
         *
         * @param taskId task id to specific which task
         * @param code   error code
         * @param reason error reason
         */
        public native void onStartFail(String taskId, int code, String reason);
        /**
         * Called once after calling startFunc
         *
         * @param taskId   task id to specific which task
         * @param respInfo start response info
         */
        public native void onStartSuccess(String taskId, String respInfo);
        /**
         * Called once when the service is stopped
         *
         * @param taskId task id to specific which task
         * @param code   error code
         * @param reason error reason
         */
        public native void onStop(String taskId, int code, String reason);
    }
}
