/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.AndroidAdapter;
import com.torlabex.lib.BoostCallback;
import com.torlabex.lib.BoostTaskConfig;
import com.torlabex.lib.HttpProxyStartConfig;
import com.torlabex.lib.InitConfig;
import com.torlabex.lib.Lib;
import com.torlabex.lib.LogWriter;
import com.torlabex.lib.ProtectCallAdapter;
import com.torlabex.lib.TaskCallback;
import com.torlabex.lib.TorlaBex;
import com.torlabex.lib.VpnServiceConfig;

import go.Seq;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * One engine instance. A boost task opens a relay node on the loopback address, asks Android for
 * the tunnel and for the network facts it needs, and then samples its link to that node; the HTTP
 * proxy and the long link are real listening sockets on the loopback address.
 */
@Implements(TorlaBex.class)
public class ShadowTorlaBex {
    static final int TUN_MTU = 1400;
    static final String TUN_ADDRESS = "10.8.0.2";
    static final String TUN_DNS = "10.8.0.1";
    static final long STAT_INTERVAL_MILLIS = 500;
    /** METHOD http://host[:port][/path] HTTP/1.x, the only request line that the HTTP proxy carries. */
    private static final Pattern ABSOLUTE_FORM =
            Pattern.compile("(\\S+) http://([^/:\\s]+)(?::(\\d{1,5}))?(/\\S*)? (HTTP/1\\.[01])");

    @RealObject
    private TorlaBex realObject;
    private LogWriter writer;
    private File logFile;
    private String logLevel = "info";
    private volatile String uid = "";
    private volatile boolean wifiUp;
    private volatile boolean cellularUp;
    private boolean multipath;

    private volatile Thread boostThread;
    private volatile AndroidAdapter boostAdapter;
    private final boolean[] boundPaths = new boolean[3];
    private volatile Relay relay;
    private volatile String gameInfos = "";
    private final List<SocketChannel> boostSockets = new CopyOnWriteArrayList<>();

    private volatile ServerSocket proxyServer;
    private final String proxyAuthToken = UUID.randomUUID().toString();

    private Relay longLinkServer;
    private SocketChannel longLink;
    private String longLinkTaskId;
    private TaskCallback longLinkCallback;

    @Implementation
    protected static int __New() {
        return Seq.newRefnum();
    }

    void init(LogWriter writer, InitConfig config) {
        this.writer = writer;
        this.multipath = config.getEnableMultipath();
        logFile = new File(config.getCacheDir(), "torlabex/engine-" + realObject.refnum + ".log");
        logFile.getParentFile().mkdirs();
        log("info", "instance created, device=" + config.getDeviceId() + ", channel=" + config.getChannelId()
                + ", dnsGroup=" + ShadowLib.dnsGroup());
    }

    private synchronized void log(String level, String message) {
        if ("debug".equals(level) && !"debug".equals(logLevel)) {
            return;
        }
        if (writer != null) {
            writer.log(level, message);
        }
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write(level + " " + message + "\n");
        } catch (IOException ignored) {
            // the log file is best effort, as the writer is the engine's main log
        }
    }

    @Implementation
    protected String getLogFileName() {
        return logFile.getAbsolutePath();
    }

    @Implementation
    protected void setLogLevel(String level) {
        logLevel = level;
        log("info", "log level " + level);
    }

    @Implementation
    protected void setUidAndToken(String uid, String token) {
        this.uid = uid;
        log("info", "uid and token set, uid=" + uid + ", token " + (token == null || token.isEmpty() ? "empty" : "set"));
    }

    @Implementation
    protected void updateNetworkState(boolean wifiConnected, boolean telephonyConnected, long wifiEpoch, long cellularEpoch) {
        wifiUp = wifiConnected;
        cellularUp = telephonyConnected;
        log("info", "network state wifi=" + wifiConnected + "#" + wifiEpoch + ", cellular=" + telephonyConnected + "#" + cellularEpoch);
        if (boostAdapter != null && multipath) {
            bindPaths(boostAdapter);
        }
    }

    @Implementation
    protected void startBoost(BoostTaskConfig conf, AndroidAdapter adapter, BoostCallback callback) {
        String taskId = conf.getTaskId();
        gameInfos = conf.getGameInfos() == null ? "" : conf.getGameInfos();
        Thread thread = new Thread(() -> runBoost(taskId, conf.getGameId(), conf.getPackageId(), adapter, callback), "torlabex-boost");
        boostThread = thread;
        thread.start();
    }

    private void runBoost(String taskId, int gameId, String packageId, AndroidAdapter adapter, BoostCallback callback) {
        log("info", "init begin, task=" + taskId + ", package=" + packageId);
        try {
            if (gameId <= 0 && (packageId == null || packageId.isEmpty())) {
                throw new IllegalArgumentException("the task names no game");
            }
            relay = new Relay();
            SocketChannel uplink = relay.connect();
            boostSockets.add(uplink);
            adapter.protectCall(SocketFds.of(uplink));
            log("info", "server connection success, node=" + relay.address());

            VpnServiceConfig tun = new VpnServiceConfig();
            tun.setMTU(TUN_MTU);
            tun.setAddress(TUN_ADDRESS);
            tun.setPrefixLength(32);
            tun.setRouterAddr("0.0.0.0");
            tun.setRouterPrefix(0);
            tun.setDnsServers(TUN_DNS);
            tun.setAllowedApps(packageId == null ? "" : packageId);
            int tunFd = adapter.openTun(tun);
            log("info", "tun opened, fd=" + tunFd);

            String gateway = adapter.getGateway(1);
            if (gateway.isEmpty()) {
                gateway = adapter.getGateway(2);
            }
            log("info", "gateway=" + gateway + ", host dns=" + adapter.getHostDNS());
            boostAdapter = adapter;
            if (multipath) {
                bindPaths(adapter);
            }
            callback.onStartSuccess(taskId, new JSONObject().put("taskId", taskId).put("node", relay.address())
                    .put("tunFd", tunFd).toString());
            sample(gateway, adapter, callback);
        } catch (Exception e) {
            log("error", "boost start failed: " + e);
            closeBoost();
            callback.onStartFail(taskId, 10010, String.valueOf(e.getMessage()));
        }
    }

    /** One socket on each path that Android reports up and that has none yet, bound to that path's network. */
    private synchronized void bindPaths(AndroidAdapter adapter) {
        boolean[] up = {false, wifiUp, cellularUp};
        for (int type = 1; type <= 2; type++) {
            if (!up[type] || boundPaths[type]) {
                continue;
            }
            try {
                SocketChannel path = relay.connect();
                boostSockets.add(path);
                adapter.bindSocketToNetwork(SocketFds.of(path), type);
                boundPaths[type] = true;
                log("info", "path " + type + " bound");
            } catch (Exception e) {
                log("warn", "path " + type + " not bound: " + e);
            }
        }
    }

    /** Until stopped: one timed exchange with the node each interval, reported as net stats. */
    private void sample(String gateway, AndroidAdapter adapter, BoostCallback callback) {
        int probes = 0;
        int lost = 0;
        while (boostThread == Thread.currentThread()) {
            try {
                Thread.sleep(STAT_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            if (boostThread != Thread.currentThread()) {
                return;
            }
            probes++;
            long start = System.nanoTime();
            int connectMillis;
            int delayMillis;
            try (SocketChannel probe = relay.connect()) {
                connectMillis = millisSince(start);
                probe.write(ByteBuffer.wrap(new byte[]{1}));
                probe.read(ByteBuffer.allocate(1));
                delayMillis = millisSince(start);
            } catch (IOException e) {
                lost++;
                connectMillis = 0;
                delayMillis = 0;
            }
            boolean playStoreFront = adapter.isPlayStoreFront();
            log("debug", "sample " + probes + ", delay=" + delayMillis + "ms, play store front=" + playStoreFront);
            int gatewayStatus = gateway.isEmpty() ? Lib.GatewayLatencyNoGateway : Lib.GatewayLatencyValid;
            callback.onNetStat(String.format(Locale.ROOT, "%.2f", (float) lost / probes), delayMillis, gatewayStatus,
                    gateway.isEmpty() ? 0 : connectMillis);
        }
    }

    private static int millisSince(long startNanos) {
        return (int) ((System.nanoTime() - startNanos) / 1_000_000);
    }

    @Implementation
    protected void stopBoost() {
        Thread thread = boostThread;
        boostThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        closeBoost();
        log("info", "boost stopped");
    }

    private synchronized void closeBoost() {
        boostAdapter = null;
        boundPaths[1] = false;
        boundPaths[2] = false;
        for (SocketChannel socket : boostSockets) {
            closeQuietly(socket);
        }
        boostSockets.clear();
        if (relay != null) {
            relay.close();
        }
    }

    /** The nodes the boost task uses, then the game infos' entries. */
    @Implementation
    protected String getTraceTargets() {
        List<String> targets = new ArrayList<>();
        if (relay != null) {
            targets.add(relay.address());
        }
        for (String info : gameInfos.split(",")) {
            if (!info.trim().isEmpty()) {
                targets.add(info.trim());
            }
        }
        return String.join(",", targets);
    }

    @Implementation
    protected String getProxyAuthTokenV2() {
        return proxyAuthToken;
    }

    /**
     * Listens on the loopback address; a request without the proxy's token is refused with 407, one with
     * it goes on to the host that it names.
     * A stop that the caller asks for is not reported back: the caller reports it itself.
     */
    @Implementation
    protected void startHttpProxyV2(HttpProxyStartConfig config, TaskCallback callback) {
        String taskId = config.getTaskId();
        try {
            ServerSocket server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            proxyServer = server;
            Thread accept = new Thread(() -> serveProxy(server), "torlabex-http-proxy");
            accept.setDaemon(true);
            accept.start();
            log("info", "http proxy listening on " + server.getLocalPort() + " for game " + config.getGameId()
                    + ", region " + config.getRegionCode());
            callback.onStartSuccess(taskId, new JSONObject().put("host", server.getInetAddress().getHostAddress())
                    .put("port", server.getLocalPort()).put("authToken", proxyAuthToken).toString());
        } catch (Exception e) {
            callback.onStartFail(taskId, 10020, String.valueOf(e.getMessage()));
        }
    }

    private void serveProxy(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                String head = readHead(in);
                OutputStream out = client.getOutputStream();
                if (!head.contains("Proxy-Authorization: " + proxyAuthToken)) {
                    out.write("HTTP/1.1 407 Proxy Authentication Required\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else if (!forward(head, in, out)) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            } catch (IOException e) {
                // a closed server ends the loop; a broken client only ends its own exchange
            }
        }
    }

    /**
     * Sends one request in absolute form on to its host in origin form, without the proxy's token and
     * with "Connection: close", and copies the reply back until the host closes. False when the request
     * is not in that form or the host can't be reached.
     */
    private static boolean forward(String head, InputStream in, OutputStream out) throws IOException {
        String[] lines = head.split("\r\n");
        Matcher target = ABSOLUTE_FORM.matcher(lines[0]);
        if (!target.matches()) {
            return false;
        }
        String path = target.group(4) == null ? "/" : target.group(4);
        StringBuilder request = new StringBuilder(target.group(1) + " " + path + " " + target.group(5) + "\r\n");
        int length = 0;
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].substring(0, Math.max(0, lines[i].indexOf(':'))).trim();
            if (name.equalsIgnoreCase("Proxy-Authorization") || name.equalsIgnoreCase("Connection")) {
                continue;
            }
            if (name.equalsIgnoreCase("Content-Length")) {
                String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
                if (!value.matches("\\d{1,9}")) {
                    return false;
                }
                length = Integer.parseInt(value);
            }
            request.append(lines[i]).append("\r\n");
        }
        request.append("Connection: close\r\n\r\n");
        Socket upstream = new Socket();
        try {
            upstream.connect(new InetSocketAddress(target.group(2),
                    target.group(3) == null ? 80 : Integer.parseInt(target.group(3))), 5_000);
        } catch (IOException | IllegalArgumentException e) {
            upstream.close();
            return false;
        }
        try (upstream) {
            OutputStream up = upstream.getOutputStream();
            up.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.write(in.readNBytes(length));
            up.flush();
            upstream.getInputStream().transferTo(out);
        }
        return true;
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    @Implementation
    protected void stopHttpProxyV2() {
        ServerSocket server = proxyServer;
        proxyServer = null;
        if (server != null) {
            closeQuietly(server);
            log("info", "http proxy stopped");
        }
    }

    /** Keeps a connection to a long-link server of its own, protected from the VPN. */
    @Implementation
    protected void startLongLink(BoostTaskConfig config, ProtectCallAdapter adapter, TaskCallback callback) {
        longLinkTaskId = config.getTaskId();
        longLinkCallback = callback;
        try {
            longLinkServer = new Relay();
            longLink = longLinkServer.connect();
            adapter.protectCall(SocketFds.of(longLink));
            log("info", "long link up to " + longLinkServer.address() + " for uid " + uid);
            callback.onStartSuccess(longLinkTaskId, new JSONObject().put("node", longLinkServer.address()).toString());
        } catch (Exception e) {
            stopLongLinkSockets();
            callback.onStartFail(longLinkTaskId, 10030, String.valueOf(e.getMessage()));
        }
    }

    @Implementation
    protected void stopLongLink() {
        if (longLink != null) {
            stopLongLinkSockets();
            log("info", "long link stopped");
            longLinkCallback.onStop(longLinkTaskId, 0, "long link stopped");
        }
    }

    private void stopLongLinkSockets() {
        closeQuietly(longLink);
        longLink = null;
        if (longLinkServer != null) {
            longLinkServer.close();
        }
    }

    private static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // closing is all that is left to do
        }
    }

    /** A node on the loopback address that echoes every byte it gets. */
    private static final class Relay {
        private final ServerSocket server;

        Relay() throws IOException {
            server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(this::serve, "torlabex-node");
            accept.setDaemon(true);
            accept.start();
        }

        private void serve() {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread echo = new Thread(() -> echo(client), "torlabex-node-peer");
                    echo.setDaemon(true);
                    echo.start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private static void echo(Socket client) {
            try (Socket peer = client) {
                InputStream in = peer.getInputStream();
                OutputStream out = peer.getOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    out.write(b);
                    out.flush();
                }
            } catch (IOException ignored) {
                // the peer went away
            }
        }

        SocketChannel connect() throws IOException {
            return SocketChannel.open(new InetSocketAddress(server.getInetAddress(), server.getLocalPort()));
        }

        String address() {
            return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
        }

        void close() {
            closeQuietly(server);
        }
    }
}
