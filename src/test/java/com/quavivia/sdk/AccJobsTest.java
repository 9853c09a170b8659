/*
 * JUnit tests that drive acceleration through LDSdkHandler with the AccHost fixture. Each test
 * gets a fresh AccHost, uses its startAcc helpers or a consent step, then waits on the Recorder's
 * lists or the engine log. Most checks follow the SDK's outward effects: statuses and failures,
 * the service that was started, tunnel and notification state from shadows, network callbacks and
 * bound sockets, and log lines. tearDown stops acc and unInits after every test, so no test leaves
 * a running acc behind.
 */
package com.quavivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDNotificationConfig;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.LDVpnService;
import com.quavivia.base.adapter.QuaviViaAdapterError;
import com.quavivia.base.util.LDThreadUtils;
import com.quavivia.example.Device;
import com.quavivia.sdk.obf.core.CoreManager;
import com.quavivia.stubs.engine.ShadowTunBuilder;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowVpnService;

/** Jobs 2-7, 14, 15 and 19-21: acceleration driven through LDSdkHandler, as the host drives it. */
@RunWith(RobolectricTestRunner.class)
public class AccJobsTest {
    /**
     * A new fixture per test, built in setUp.
     */
    private AccHost host;

    @Before
    public void setUp() throws Exception {
        host = new AccHost();
    }

    /**
     * Runs after every test, including those that never started acc or already called unInit.
     */
    @After
    public void tearDown() {
        host.handler.stopAcc("test end");
        host.handler.unInit();
        // Runs main-thread work posted by the stop and the unInit before the next test.
        Device.idle();
    }

    @Test
    public void boundListenerGetsEventsOnTheMainThreadAndUnboundOneNone() throws Exception {
        // This recorder is bound and then unbound before the start, so it must receive nothing.
        AccHost.Recorder unbound = new AccHost.Recorder();
        host.handler.bindAccListener(unbound);
        host.handler.unBindAccListener(unbound);
        host.startAccToSuccess();
        // Every callback to the bound recorder came on the main thread.
        assertFalse(host.events.offMainThread);
        assertTrue(unbound.statuses.isEmpty());
    }

    @Test
    public void startAccReachesSuccessThroughTheTunnelWithStatsAndTraceTargets() throws Exception {
        host.startAccToSuccess();
        assertEquals(AcceleratorStatus.STARTING, host.events.statuses.get(0));
        // The tunnel's allowed apps must begin with the game package.
        assertTrue(ShadowTunBuilder.lastEstablished().contains("allowedApps=[" + Device.GAME));
        Device.waitUntil("net stats and trace targets", () -> !host.events.delays.isEmpty() && !host.events.traceTargets.isEmpty());
        // The first target of the first report must be on loopback.
        assertTrue(host.events.traceTargets.get(0).get(0).startsWith("127.0.0.1:"));
    }

    @Test
    public void refusedVpnConsentEndsInAccFailed() throws Exception {
        // Consent is needed, so the start stops at the consent request.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        host.handler.startAcc(AccHost.accInfo(Device.GAME));
        Device.idle();
        // Cancelling consent is expected to fail with NO_VPN_PERMISSION and to start no service.
        host.answerConsent(Activity.RESULT_CANCELED);
        Device.waitUntil("onAccFailed", () -> !host.events.failures.isEmpty());
        assertEquals(QuaviViaAdapterError.NO_VPN_PERMISSION.getErrorCode(), host.events.failures.get(0).getErrorCode());
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void consentGivenThroughTheTopActivityStartsTheService() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        host.handler.startAcc(AccHost.accInfo(Device.GAME));
        Device.idle();
        // Cleared before the result, so the SDK's check after consent finds consent given.
        ShadowVpnService.setPrepareResult(null);
        host.answerConsent(Activity.RESULT_OK);
        assertEquals(LDVpnService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRegionThatIsNotANumberIsRefusedBeforeConsent() throws Exception {
        LDStartAccInfo info = AccHost.accInfo(Device.GAME);
        // A region that is not numeric.
        info.regionId = "eu";
        host.handler.startAcc(info);
        Device.idle();
        // The failure is read right after idle with no wait, so it must already be delivered by
        // then. No consent request may have been made.
        assertEquals(20005, host.events.failures.get(0).getErrorCode());
        assertNull(shadowOf(host.top).getNextStartedActivityForResult());
    }

    @Test
    public void startWithNoGameEndsInFailure() throws Exception {
        host.startAcc(AccHost.accInfo(""));
        // With an empty package the start must reach FAILURE and never SUCCESS.
        host.events.await(AcceleratorStatus.FAILURE);
        assertFalse(host.events.statuses.contains(AcceleratorStatus.SUCCESS));
    }

    @Test
    public void stopAccStopsEngineAndServiceAndReturnsToNormal() throws Exception {
        ServiceController<LDVpnService> service = host.startAccToSuccess();
        // stopAcc returns true while acc is running. The service must stop itself, and the engine
        // must log "boost stopped".
        assertTrue(host.handler.stopAcc("user"));
        host.events.await(AcceleratorStatus.NORMAL);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(host.engineLog().contains("boost stopped"));
    }

    @Test
    public void aStartThatComesWhileTheStopIsPendingStillLetsTheServiceStop() throws Exception {
        ServiceController<LDVpnService> service = host.startAccToSuccess();
        CountDownLatch stopPending = new CountDownLatch(1);
        // Holds a task on LDThreadUtils' single pool until the latch opens, so anything queued
        // behind it on that pool waits; the test uses this to keep the stop pending.
        LDThreadUtils.getSinglePool().execute(() -> {
            try {
                stopPending.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        host.handler.stopAcc("user");
        host.events.await(AcceleratorStatus.STOPPING);
        // A second start command, id 2, arrives while the stop is pending. The service must still
        // stop itself once the latch opens.
        service.startCommand(0, 2);
        stopPending.countDown();
        host.events.await(AcceleratorStatus.NORMAL);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void refreshedUidAndTokenReachTheRunningEngine() throws Exception {
        host.startAccToSuccess();
        host.handler.refreshUidAndToken("user-2", "token-2");
        Device.idle();
        // The engine log must show the new uid within about 20 s.
        Device.waitUntil("refresh in the engine", () -> host.engineLog().contains("uid=user-2"));
    }

    @Test
    public void pingAndTimingTasksAreIgnoredBeforeAccAndReportDuringIt() throws Exception {
        // Both tasks are refused before any acc and accepted once acc has reached SUCCESS.
        assertFalse(host.handler.startPingTask());
        assertFalse(host.handler.startTimingTask());
        host.startAccToSuccess();
        assertTrue(host.handler.startPingTask());
        assertTrue(host.handler.startTimingTask());
        // Waits for a tick between "00:00:01" and "00:00:09", proving the timer advanced.
        Device.waitUntil("a tick", () -> host.events.timings.stream().anyMatch(tick -> tick.matches("00:00:0[1-9]")));
        host.handler.stopTimingTask();
        Device.idle();
        // After stopTimingTask the last report must be "00:00:00".
        assertEquals("00:00:00", host.events.timings.get(host.events.timings.size() - 1));
        assertFalse(host.events.delays.isEmpty());
    }

    @Test
    public void deleteUserInfoReachesTheAdapterOnlyOnceAnAccIsSetUp() throws Exception {
        // Before any acc, the call must not reach the adapter, so the message is not logged.
        host.handler.deleteUserInfo();
        assertFalse(logged("deleteUserInfo : no need impl"));
        host.startAccToSuccess();
        host.handler.deleteUserInfo();
        assertTrue(logged("deleteUserInfo : no need impl"));
    }

    /**
     * Searches every log line captured so far in this test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void customNotificationIsShownByTheAccService() throws Exception {
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // The channel is created before the notification that names it.
        manager.createNotificationChannel(new NotificationChannel("app", "App", NotificationManager.IMPORTANCE_LOW));
        Notification custom = new Notification.Builder(host.app, "app").setContentTitle("custom").build();
        host.handler.setCustomNotificationInfo(custom, new LDNotificationConfig(42, "app", "App", "", NotificationManager.IMPORTANCE_LOW));
        ServiceController<LDVpnService> service = host.startAccToSuccess();
        // The service must show the host's own notification, with the config's 42 as its id.
        assertEquals(custom, shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(42, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    @Test
    public void unInitResetsTheCoreAndDropsListeners() throws Exception {
        host.handler.unInit();
        // After unInit the core must hold no platforms.
        assertNull(CoreManager.getInstance().getAccPlatforms());
        host.handler.startAcc(AccHost.accInfo(Device.GAME));
        Device.idle();
        // The recorder was dropped by unInit, so even a start after unInit must reach it with no
        // failure.
        assertTrue(host.events.failures.isEmpty());
    }

    @Test
    public void engineGetsGatewayHostDnsAndPlayStoreStateFromTheDevice() throws Exception {
        // The game's record is stamped now, newer than the Play Store's record from 1 s before
        // setup, so the Play Store is not the most recently used app and the engine logs "play
        // store front=false".
        shadowOf(host.app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(Device.GAME).setLastTimeUsed(System.currentTimeMillis()).build());
        LDStartAccInfo info = AccHost.accInfo(Device.GAME);
        info.googlePlayBoost = true;
        host.startAcc(info);
        host.events.await(AcceleratorStatus.SUCCESS);
        Device.waitUntil("a sample", () -> host.engineLog().contains("play store front=false"));
        // Gateway and DNS come from the active Wi-Fi network: with subnet "192.0.2", addNetwork
        // sets them to .1 and .53.
        assertTrue(host.engineLog().contains("gateway=192.0.2.1, host dns=192.0.2.53"));
    }

    @Test
    public void dualChannelBindsAnEngineSocketToTheRequestedCellularNetwork() throws Exception {
        LDStartAccInfo info = AccHost.accInfo(Device.GAME);
        // Dual channel is on, so the service is expected to register the network callbacks that
        // are invoked below.
        info.autoDualChannel = true;
        host.startAcc(info);
        host.events.await(AcceleratorStatus.SUCCESS);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(host.app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            // Plays the device's part by giving the cellular network to every registered callback.
            callback.onAvailable(host.networks[1]);
        }
        ShadowNetwork cellular = Shadow.extract(host.networks[1]);
        // Exactly one engine socket must end up bound to cellular.
        Device.waitUntil("a socket on cellular", () -> cellular.boundSocketCount() == 1);
    }
}
