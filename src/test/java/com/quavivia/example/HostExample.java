/*
 * Runs one end-to-end pass through the SDK's jobs as a host app would, on the simulated device
 * from Device, against a local acc API server whose base URL is put in a system property. One
 * shared answer slot carries each asynchronous reply: a callback fills it and await takes it out,
 * so the jobs must run one after another. Acceleration status comes through the Printer listener
 * into the status field, and the test waits on that. The run uses the handler, the services and
 * the long-link factory in a fixed order: init, listen, queries, start and stop acc, the HTTP
 * proxy, the long link, and finally unInit.
 */
package com.quavivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.fragment.app.FragmentActivity;

import com.quavivia.base.AccParam;
import com.quavivia.base.AccPlatform;
import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDHttpProxyInfo;
import com.quavivia.base.LDNotificationConfig;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.LDStartHttpProxyInfo;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.base.LDVpnService;
import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaConfig;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaManager;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.protocol.IProtocol;
import com.quavivia.base.protocol.LDProtocolManager;
import com.quavivia.base.speed.ILDLongLinkTaskCallback;
import com.quavivia.base.speed.ILDSpeed;
import com.quavivia.base.speed.ILDSpeedFactory;
import com.quavivia.base.speed.LDLongLinkConfig;
import com.quavivia.base.speed.TorlaBexFactoryRegistry;
import com.quavivia.sdk.LDSdkHandler;
import com.quavivia.sdk.ui.BridgeActivityImpl;
import com.quavivia.stubs.accapi.AccApiServer;
import com.quavivia.stubs.engine.ShadowTunBuilder;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part, under the Robolectric host: sets up a device and the host SDK, creates the
 * patch's classes as the host does and runs every job in turn, printing what comes back.
 * Run with: mvn -B -ntp verify -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Last status reported to Printer. It starts at NORMAL, and waitUntil calls poll it for
     * SUCCESS, NORMAL and FAILURE.
     */
    private final AtomicReference<AcceleratorStatus> status = new AtomicReference<>(AcceleratorStatus.NORMAL);
    /**
     * Single slot for every asynchronous reply. await empties it, so each reply must be awaited
     * before the next call can fill it, or one reply would overwrite another.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Test
    public void runEveryJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is closed when the try ends, and the finally clears the base-URL property
        // even when a job fails.
        try (AccApiServer api = AccApiServer.start()) {
            // Set before QuaviVia.init and anything after it, so the property is in place for the
            // whole run.
            System.setProperty(QuaviVia.BASE_URL_PROPERTY, api.baseUrl());
            print("acc API stand-in at " + api.baseUrl());
            // Index 0 is Wi-Fi and index 1 is cellular, as Device.setUp returns them.
            Network[] networks = Device.setUp(app);

            QuaviViaSetting setting = new QuaviViaSetting.Builder().setAppId("demo-app", "demo-sub", "tenant-1")
                    .setChannel("7", "store").setStderrLogPath(app.getCacheDir() + "/engine/stderr.log").build();
            QuaviVia.init(app, setting);

            // Job 17: the host's bridge activity delegates to the patch; its results reach the listeners.
            HostBridgeActivity bridge = Robolectric.buildActivity(HostBridgeActivity.class).setup().get();
            ((BridgeActivityImpl) bridge.delegate).registerBridge((requestCode, resultCode, data) ->
                    print("bridge result: request " + requestCode + ", result " + resultCode));
            // Compares by identity, so this is true only if the manager holds this very activity
            // instance.
            print("bridge activity handed to the host: " + (QuaviViaManager.getInstance().getBridgeActivity() == bridge));
            // Request code 7 should come back in the bridge listener's printout once the result
            // below is delivered.
            bridge.startActivityForResult(new Intent("com.example.PICK"), 7);
            // Delivers RESULT_OK for the pending request. The activity hands it to the delegate,
            // which is expected to call the registered bridge listener.
            shadowOf(bridge).receiveResult(new Intent("com.example.PICK"), Activity.RESULT_OK, null);
            // The test later reads the VPN consent request from this activity's started-for-result
            // queue.
            FragmentActivity top = Robolectric.buildActivity(FragmentActivity.class).setup().get();

            // Job 1: init.
            LDSdkHandler handler = new LDSdkHandler();
            // The config lists one platform, "LD", marked true. The init result lands in the
            // shared answer slot.
            handler.init(app, System.currentTimeMillis(), setting,
                    new QuaviViaConfig(Arrays.asList(new AccPlatform(new AccParam("LD"), true))),
                    result -> answer.set(result));
            Object init = await("init", answer);
            // Reports whether init left a speed factory in the registry. The long-link job at the
            // end uses that factory.
            print("init: " + init + ", factory registered: " + (TorlaBexFactoryRegistry.getInstance().getFactory() != null));

            // Job 16: the protocol module.
            IProtocol module = LDProtocolManager.getInstance().getProtocol("ld_module_acc");
            // Calls the module by method name and prints whatever each call returns.
            print("module " + module.getName() + ": version code " + module.invokeMethod("getAccSdkVersionCode")
                    + ", name " + module.invokeMethod("getAccSdkVersionName") + ", enabled " + module.isEnabled());

            // Job 2: listen.
            handler.bindAccListener(new Printer());

            // Jobs 9-11: the acc API.
            handler.getLocalSupportGameList((games, e) -> answer.set(e != null ? e : games));
            // Each of these callbacks stores the error when there is one and the result otherwise,
            // so the printed value can be either.
            print("local supported games: " + await("game list", answer));
            handler.getGameAllArea(Device.GAME, (game, e) -> answer.set(e != null ? e : game));
            print("areas of " + Device.GAME + ": " + await("areas", answer));
            handler.getGameAllArea("com.example.notes", (game, e) -> answer.set(e != null ? e : game));
            print("areas of an unknown game: " + await("areas", answer));
            handler.getGameAllArea("", (game, e) -> answer.set(e != null ? e : game));
            // An empty package name is passed on purpose, to show what the SDK answers.
            print("areas of an empty package (a mistake): " + await("areas", answer));
            handler.queryAccEligibility("user-1", "token-1", (result, e) -> answer.set(e != null ? e : result));
            print("eligibility of user-1: " + await("eligibility", answer));
            handler.queryAccEligibility("user-1", "", (result, e) -> answer.set(e != null ? e : result));
            // Same query with an empty token, to show the SDK's answer for a token that is
            // missing.
            print("eligibility with an empty token: " + await("eligibility", answer));

            // Jobs 13 and 6 before any acc.
            print("build info: " + handler.getSelfSdkBuildInfo());
            // AccJobsTest expects false here, since no acc is running yet.
            print("startPingTask before any acc: " + handler.startPingTask());

            // Job 14, then job 3: start acc; the user grants VPN consent.
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // The channel must exist before a notification is built for channel "demo".
            notifications.createNotificationChannel(new NotificationChannel("demo", "Demo", NotificationManager.IMPORTANCE_LOW));
            Notification custom = new Notification.Builder(app, "demo").setContentTitle("Demo app accelerating")
                    .setSmallIcon(android.R.drawable.stat_sys_download).build();
            // The config's 42 is the id that AccJobsTest expects the service's foreground
            // notification to carry.
            handler.setCustomNotificationInfo(custom, new LDNotificationConfig(42, "demo", "Demo", "Demo channel", NotificationManager.IMPORTANCE_LOW));
            // A non-null prepare result makes VpnService.prepare report that consent is still
            // needed, so the start must ask the user.
            ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
            LDStartAccInfo info = new LDStartAccInfo();
            info.gamePackage = Device.GAME;
            info.gameName = "Sky Race";
            info.regionId = "11";
            info.userId = "user-1";
            info.authToken = "token-1";
            info.accelId = "task-1";
            info.autoDualChannel = true;
            info.googlePlayBoost = true;
            // Zero delay; AccJobsTest's start info uses the same value.
            info.traceTargetsDelayMillis = 0L;
            handler.startAcc(QuaviViaNetwork.LD, info);
            // Runs the posted start work so that the consent activity is actually started from
            // top.
            Device.idle();
            Intent consent = shadowOf(top).getNextStartedActivityForResult().intent;
            print("VPN consent asked: " + consent.getAction() + "; the user grants it");
            // Cleared before the result is delivered, so any later prepare check finds consent
            // already given.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(top).receiveResult(consent, Activity.RESULT_OK, null);
            // Robolectric records started services instead of running them. The service is built
            // from the recorded intent and given start id 1.
            Intent started = shadowOf(app).getNextStartedService();
            ServiceController<LDVpnService> service = Robolectric.buildService(LDVpnService.class, started).create().startCommand(0, 1);
            // Waits up to about 20 s for Printer to record SUCCESS.
            Device.waitUntil("SUCCESS", () -> status.get() == AcceleratorStatus.SUCCESS);
            // Job 20: the device brings up the cellular network that the service asked for.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
                // Plays the device's part: every registered network callback learns that the
                // cellular network is available.
                callback.onAvailable(networks[1]);
            }
            print("tunnel: " + ShadowTunBuilder.lastEstablished());
            print("service notification: " + shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
            // The shadow counts sockets bound to this network, and that count shows whether the
            // engine used cellular.
            ShadowNetwork cellular = Shadow.extract(networks[1]);
            Device.waitUntil("a socket on cellular", () -> cellular.boundSocketCount() > 0);
            print("sockets bound to the cellular network: " + cellular.boundSocketCount());

            // Jobs 5, 6, 7 during acc.
            handler.refreshUidAndToken("user-1", "token-2");
            print("startPingTask: " + handler.startPingTask() + ", startTimingTask: " + handler.startTimingTask());
            // 50 steps of 50 ms give the ping and timing tasks time to report through Printer
            // before both are stopped.
            Device.pause(2500);
            handler.stopTimingTask();
            handler.stopPingTask();
            handler.deleteUserInfo();
            // The SDK log file holds the engine's lines, and only those with the three markers
            // below are printed.
            String engineLog = new String(Files.readAllBytes(Path.of(handler.getSdkLogPath())), StandardCharsets.UTF_8);
            for (String line : engineLog.split("\n")) {
                if (line.contains("uid and token") || line.contains("gateway=") || line.contains("sample 1,")) {
                    print("engine log: " + line);
                }
            }

            // Job 4: stop acc.
            print("stopAcc: " + handler.stopAcc("user stop"));
            Device.waitUntil("NORMAL", () -> status.get() == AcceleratorStatus.NORMAL);
            // True only if the service called stopSelf during the stop.
            print("service stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
            service.destroy();

            // A mistake the code checks: a start that names no game.
            LDStartAccInfo noGame = new LDStartAccInfo();
            noGame.gamePackage = "";
            noGame.accelId = "task-2";
            handler.startAcc(noGame);
            Device.idle();
            ServiceController<LDVpnService> second = Robolectric.buildService(LDVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
            // The empty package is expected to end in FAILURE and never SUCCESS, as AccJobsTest
            // also checks.
            Device.waitUntil("FAILURE", () -> status.get() == AcceleratorStatus.FAILURE);
            second.destroy();

            // Job 8 and 12: the HTTP proxy, and the SDK log path.
            LDStartHttpProxyInfo proxy = new LDStartHttpProxyInfo();
            proxy.gameId = 1001;
            proxy.packageId = Device.GAME;
            proxy.regionId = 11;
            proxy.regionCode = "AS-E";
            proxy.userId = "user-1";
            proxy.userToken = "token-1";
            handler.startHttpProxy(proxy);
            // Printer's onHttpProxyStartSuccess fills the answer slot. This works only because the
            // earlier awaits left the slot empty.
            LDHttpProxyInfo proxyInfo = (LDHttpProxyInfo) await("proxy", answer);
            try (Socket socket = new Socket(proxyInfo.host, proxyInfo.port)) {
                OutputStream out = socket.getOutputStream();
                String body = "{\"packageIds\":[\"" + Device.GAME + "\"]}";
                // An absolute request URI as a proxy expects it, with the Proxy-Authorization
                // token from the proxy info. body.length() equals the byte count only because the
                // body is ASCII.
                out.write(("POST " + api.baseUrl() + "api/aggsdk/game/scanGameByPackage HTTP/1.1\r\nHost: "
                        + URI.create(api.baseUrl()).getAuthority() + "\r\nProxy-Authorization: "
                        + proxyInfo.authToken + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
                        .getBytes(StandardCharsets.US_ASCII));
                // Reads until the far side closes, then splits once at the first blank line into
                // head and body.
                String[] reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\r\n\r\n", 2);
                // Prints the status line and the body. With no blank line there is only one
                // element, and both parts come from it.
                print("acc API stand-in answered through the proxy: " + reply[0].split("\r\n")[0] + " " + reply[reply.length - 1]);
            }
            handler.stopHttpProxy();
            // onHttpProxyStop puts the stop code in the slot; awaiting it here also empties the
            // slot.
            await("proxy stop", answer);
            print("SDK log path: " + handler.getSdkLogPath());

            // Job 18: the long link, through the factory that init registered.
            ILDSpeedFactory factory = TorlaBexFactoryRegistry.getInstance().getFactory();
            // The log callback discards every line, and "device-1" is passed as the device id.
            ILDSpeed speed = factory.createTorlaBex(app, (level, msg) -> { }, "device-1");
            speed.setUidAndToken("user-1", "token-1");
            speed.setLogLevel("info");
            print("long-link proxy token: " + speed.getProxyAuthToken());
            // The config carries task id "link-1", game id 1001, the game package and region 11,
            // matching the proxy job. The fd callback does nothing.
            speed.startLongLink(new LDLongLinkConfig("link-1", 1001, Device.GAME, 11), fd -> { }, new ILDLongLinkTaskCallback() {
                @Override
                public void onStartSuccess(String taskId, String json) {
                    print("long link " + taskId + " up: " + json);
                }

                @Override
                public void onStartFail(String taskId, int code, String msg) {
                    print("long link " + taskId + " failed: " + code + " " + msg);
                }

                @Override
                public void onStop(String taskId, int code, String msg) {
                    print("long link " + taskId + " stopped: " + msg);
                }
            });
            // The link is stopped right after the start call, and the speed object is released
            // back to the factory that made it.
            speed.stopLongLink();
            factory.releaseTorlaBex(speed);

            // Job 15.
            handler.unInit();
            print("unInit done");
        } finally {
            // Clears the property so later tests in the same JVM do not see this run's URL.
            System.clearProperty(QuaviVia.BASE_URL_PROPERTY);
        }
    }

    /** Prints every event; keeps the status and the proxy answer for the run to wait on. */
    private class Printer implements QuaviViaListener {
        @Override
        public void onAccCurrentProgress(int progress, String pkg, String zone) {
            print("  progress " + progress + " (" + pkg + ", " + zone + ")");
        }

        /**
         * Only this callback changes status, so every waitUntil on status depends on the listener
         * bound in job 2.
         */
        @Override
        public void onAccCurrentStatus(AcceleratorStatus accStatus, String pkg, String zone) {
            print("  status " + accStatus + " (" + pkg + ", " + zone + ")");
            status.set(accStatus);
        }

        @Override
        public void onAccEventCallBack(QuaviViaNetwork network, int code, String msg, boolean isError, String pkg, String zone) {
            print("  event " + code + " " + msg + (isError ? " [error]" : ""));
        }

        @Override
        public void onAccFailed(QuaviViaNetwork network, QuaviViaError error) {
            print("  acc failed: " + error);
        }

        /**
         * The proxy info goes into the shared slot, and the proxy job's await picks it up.
         */
        @Override
        public void onHttpProxyStartSuccess(LDHttpProxyInfo info) {
            print("  proxy started: " + info);
            answer.set(info);
        }

        @Override
        public void onHttpProxyStartFailed(int code, String msg) {
            print("  proxy start failed: " + code + " " + msg);
        }

        /**
         * The boxed code is never null, so a stop always ends the matching await.
         */
        @Override
        public void onHttpProxyStop(int code, String msg) {
            print("  proxy stopped: " + code + " " + msg);
            answer.set(code);
        }

        @Override
        public void onPingTaskOnceResult(Boolean ok, String err, Long count, Float delay, Long lost, Float avg, Float lossRate, int gwStatus, int gwDelay) {
            print("  ping #" + count + ": delay " + delay + " ms, avg " + avg + ", loss " + lossRate + ", gateway status " + gwStatus + " delay " + gwDelay);
        }

        @Override
        public void onTimingTaskOnceResult(Long second, String formatted) {
            print("  timing " + formatted);
        }

        @Override
        public void onTraceTargets(List<String> targets, LDTraceSocketProtector protector) {
            print("  trace targets " + targets);
        }
    }

    /**
     * The prefix marks the example's lines in the test output.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Blocks until the slot is non-null or waitUntil times out. getAndSet then returns the value
     * and empties the slot in one step for the next job.
     */
    private Object await(String what, AtomicReference<Object> box) throws InterruptedException {
        Device.waitUntil(what, () -> box.get() != null);
        return box.getAndSet(null);
    }
}
