/*
 * Test fixture that puts the SDK in the state a host leaves it in at start: a simulated device,
 * QuaviVia initialized, a top FragmentActivity, and an LDSdkHandler initialized with a Recorder
 * bound as its listener. startAcc and answerConsent play the system's part, delivering service
 * starts and consent results that Robolectric only records. Recorder keeps every callback in
 * thread-safe lists, and tests poll those lists through Device.waitUntil. init can be called again
 * after an unInit to restore the handler.
 */
package com.quavivia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Network;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quavivia.base.AccParam;
import com.quavivia.base.AccPlatform;
import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDHttpProxyInfo;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.base.LDVpnService;
import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaConfig;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.internal.InitResultImpl;
import com.quavivia.example.Device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** The host's side for the job tests: a device, the host SDK, an initialized handler and its events. */
final class AccHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is Wi-Fi and index 1 is cellular, as Device.setUp returns them.
     */
    final Network[] networks;
    /**
     * The activity from which answerConsent reads the pending consent request.
     */
    final FragmentActivity top;
    final LDSdkHandler handler = new LDSdkHandler();
    final Recorder events = new Recorder();
    final AtomicReference<InitResultImpl> initResult = new AtomicReference<>();

    /**
     * Only a channel is set: id "7" with an empty name and no app id.
     */
    private final QuaviViaSetting setting = new QuaviViaSetting.Builder().setChannel("7", "").build();

    AccHost() throws Exception {
        // Must run before QuaviVia.init, so the SDK starts on a device that already has its apps,
        // usage access and networks.
        networks = Device.setUp(app);
        QuaviVia.init(app, setting);
        top = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        init();
    }

    /** Initializes the handler and binds the recorder, as the host does at its start or after an unInit. */
    void init() throws InterruptedException {
        // Cleared first so that a repeated init waits for its own result and not for one left by
        // an earlier call.
        initResult.set(null);
        // One platform, "LD", marked true. The method reference stores whatever result init
        // delivers.
        handler.init(app, System.currentTimeMillis(), setting,
                new QuaviViaConfig(Collections.singletonList(new AccPlatform(new AccParam("LD"), true))), initResult::set);
        Device.waitUntil("init", () -> initResult.get() != null);
        // Bound only after init completes, so a call after unInit binds the recorder again.
        handler.bindAccListener(events);
    }

    /**
     * Returns fresh start info for the given package. Region "11" is numeric because AccJobsTest
     * shows a non-numeric region being refused.
     */
    static LDStartAccInfo accInfo(String gamePackage) {
        LDStartAccInfo info = new LDStartAccInfo();
        info.gamePackage = gamePackage;
        info.regionId = "11";
        info.userId = "user-1";
        info.authToken = "token-1";
        info.accelId = "task-1";
        info.traceTargetsDelayMillis = 0L;
        return info;
    }

    /** Starts acc with VPN consent already given, and runs the service the start asks for. */
    ServiceController<LDVpnService> startAcc(LDStartAccInfo info) {
        // A null prepare result means consent is already given, so no consent activity is started
        // and the start goes straight to the service.
        ShadowVpnService.setPrepareResult(null);
        handler.startAcc(info);
        // Runs the posted start work so that the service start is recorded before it is read.
        Device.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Builds the service from the recorded intent and delivers start id 1. If nothing was
        // started, the intent is null.
        return Robolectric.buildService(LDVpnService.class, started).create().startCommand(0, 1);
    }

    ServiceController<LDVpnService> startAccToSuccess() throws InterruptedException {
        ServiceController<LDVpnService> service = startAcc(accInfo(Device.GAME));
        // Returns once SUCCESS is in the recorder's list, or throws after about 20 s.
        events.await(AcceleratorStatus.SUCCESS);
        return service;
    }

    String engineLog() {
        try {
            // Reads the whole SDK log each time it is called, so polling sees lines the engine
            // wrote since the last read.
            return new String(Files.readAllBytes(Path.of(handler.getSdkLogPath())), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so the method can be called inside waitUntil's lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /** Gives the consent activity's result back to the activity that asked for it. */
    void answerConsent(int resultCode) {
        // Requires a pending consent request on top; if there is none,
        // getNextStartedActivityForResult returns null and this line throws.
        Intent consent = shadowOf(top).getNextStartedActivityForResult().intent;
        shadowOf(top).receiveResult(consent, resultCode, null);
        // Runs the main-thread work that the result posts, so its effects are visible when this
        // returns.
        Device.idle();
    }

    static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Keeps every event a listener gets, and whether each came on the main thread. */
    static final class Recorder implements QuaviViaListener {
        /**
         * Copy-on-write lists because callbacks may add while the test thread reads them.
         */
        final List<AcceleratorStatus> statuses = new CopyOnWriteArrayList<>();
        final List<QuaviViaError> failures = new CopyOnWriteArrayList<>();
        final List<Float> delays = new CopyOnWriteArrayList<>();
        final List<String> timings = new CopyOnWriteArrayList<>();
        final List<List<String>> traceTargets = new CopyOnWriteArrayList<>();
        final List<String> proxyEvents = new CopyOnWriteArrayList<>();
        final AtomicReference<LDHttpProxyInfo> proxy = new AtomicReference<>();
        /**
         * Sticky flag: once any callback arrives off the main thread it stays true, and assertions
         * check it after the run.
         */
        volatile boolean offMainThread;

        private void record() {
            offMainThread |= !onMainThread();
        }

        /**
         * Looks through the whole list, so a status recorded earlier satisfies the wait at once.
         */
        void await(AcceleratorStatus status) throws InterruptedException {
            Device.waitUntil(status.name(), () -> statuses.contains(status));
        }

        @Override
        public void onAccCurrentProgress(int progress, String pkg, String zone) {
            // Progress is not stored; only the thread it arrived on is recorded.
            record();
        }

        @Override
        public void onAccCurrentStatus(AcceleratorStatus status, String pkg, String zone) {
            record();
            statuses.add(status);
        }

        @Override
        public void onAccEventCallBack(QuaviViaNetwork network, int code, String msg, boolean isError, String pkg, String zone) {
            record();
        }

        @Override
        public void onAccFailed(QuaviViaNetwork network, QuaviViaError error) {
            record();
            failures.add(error);
        }

        @Override
        public void onHttpProxyStartSuccess(LDHttpProxyInfo info) {
            record();
            proxy.set(info);
        }

        @Override
        public void onHttpProxyStartFailed(int code, String msg) {
            record();
            proxyEvents.add("failed " + code);
        }

        @Override
        public void onHttpProxyStop(int code, String msg) {
            record();
            proxyEvents.add("stopped " + code);
        }

        @Override
        public void onPingTaskOnceResult(Boolean ok, String err, Long count, Float delay, Long lost, Float avg, Float lossRate, int gwStatus, int gwDelay) {
            record();
            delays.add(delay);
        }

        @Override
        public void onTimingTaskOnceResult(Long second, String formatted) {
            record();
            timings.add(formatted);
        }

        @Override
        public void onTraceTargets(List<String> targets, LDTraceSocketProtector protector) {
            record();
            traceTargets.add(targets);
        }
    }
}
