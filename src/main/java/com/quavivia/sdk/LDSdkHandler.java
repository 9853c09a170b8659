/*
 * Implements the SDK's public handler by passing each call to one of three clients: the
 * acceleration client, created in the constructor, and the game and HTTP proxy clients, created
 * lazily on first use. Events from the clients reach the app through one GlobalAccListener. The
 * acceleration and HTTP proxy clients are built with it, and it forwards every callback to the
 * static listener list. That list is shared by all handler instances, filled by bindAccListener
 * and emptied by unInit. init registers protocols and starts the core manager; unInit resets the
 * core and drops clients and listeners.
 */
package com.quavivia.sdk;

import android.app.Notification;
import android.content.Context;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.ISdkHandler;
import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaConfig;
import com.quavivia.base.QuaviViaEligibilityResult;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.QuaviViaSetting;
import com.quavivia.base.LDHttpProxyInfo;
import com.quavivia.base.LDNotificationConfig;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.LDStartHttpProxyInfo;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.base.game.Game;
import com.quavivia.base.internal.LDCallback;
import com.quavivia.base.internal.LDException;
import com.quavivia.base.internal.OnInitListener;
import com.quavivia.base.protocol.LDProtocolManager;
import com.quavivia.base.util.LDSp;
import com.quavivia.sdk.network.internal.AccEligibilityResult;
import com.quavivia.sdk.obf.core.CoreManager;
import com.torlabex.lib.Lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LDSdkHandler implements ISdkHandler {
    /**
     * Static, so listeners bound through any handler instance get events from every instance's
     * clients; copy-on-write lets callbacks walk a snapshot while other threads bind or unbind.
     */
    private static final CopyOnWriteArrayList<QuaviViaListener> listeners = new CopyOnWriteArrayList<>();
    private final QuaviViaClient accClient;
    private final GlobalAccListener globalAccListener;
    /**
     * Volatile works with the synchronized lazy getters: a thread that reads a non-null value also
     * sees a fully built client.
     */
    private volatile LDHttpProxyClient httpProxyClient;
    /**
     * Null until the first game call and again after unInit, which makes the next game call build
     * a fresh client.
     */
    private volatile LDGameClient gameClient;

    public LDSdkHandler() {
        // Public entry point with no supplied clients, so this handler creates every client
        // itself.
        this(null, null, null);
    }

    /**
     * Package-private so prebuilt clients can be passed in; a null argument means that client is
     * created here instead.
     */
    LDSdkHandler(QuaviViaClient accClient, LDHttpProxyClient httpProxyClient, LDGameClient gameClient) {
        // Must be set before accClient below, because a newly created acceleration client receives
        // this listener.
        this.globalAccListener = new GlobalAccListener();
        this.accClient = accClient != null ? accClient : new QuaviViaClient(this.globalAccListener);
        this.httpProxyClient = httpProxyClient;
        this.gameClient = gameClient;
    }

    /**
     * Double-checked lazy creation: the fast path reads the volatile field once into a local, and
     * the locked re-check stops two threads that both saw null from creating two clients.
     */
    private LDGameClient getGameClient() {
        LDGameClient value = this.gameClient;
        if (value != null) {
            return value;
        }
        synchronized (this) {
            if (this.gameClient == null) {
                this.gameClient = new LDGameClient();
            }
            return this.gameClient;
        }
    }

    /**
     * Same double-checked pattern as getGameClient; the proxy client gets the global listener so
     * its start, failure and stop events reach bound listeners.
     */
    private LDHttpProxyClient getHttpProxyClient() {
        LDHttpProxyClient value = this.httpProxyClient;
        if (value != null) {
            return value;
        }
        synchronized (this) {
            if (this.httpProxyClient == null) {
                this.httpProxyClient = new LDHttpProxyClient(this.globalAccListener);
            }
            return this.httpProxyClient;
        }
    }

    @Override
    public void bindAccListener(QuaviViaListener listener) {
        // Skips a listener already in the list (by equals), so binding it twice does not deliver
        // each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    @Override
    public void deleteUserInfo() {
        this.accClient.deleteUserInfo();
    }

    @Override
    public void getGameAllArea(String gamePackageId, LDCallback<Game> callback) {
        this.getGameClient().getGameAllArea(gamePackageId, callback);
    }

    @Override
    public void getLocalSupportGameList(LDCallback<ArrayList<Game>> callback) {
        this.getGameClient().getLocalSupportGameList(callback);
    }

    @Override
    public String getSdkLogPath() {
        return LDSp.getInstance(QuaviVia.getApp()).getString("ld_sdk_log_path");
    }

    @Override
    public String getSelfSdkBuildInfo() {
        // Builds version(commit@time); for example "v1", "abc" and "t" give "v1(abc@t)". Catching
        // Throwable turns any failure, errors included, into "unknown(message)" instead of passing
        // it on.
        try {
            String version = Lib.getBuildVersion();
            String commit = Lib.getBuildCommit();
            String buildTime = Lib.getBuildTime();
            return version + '(' + commit + '@' + buildTime + ')';
        } catch (Throwable e) {
            return "unknown(" + e.getMessage() + ')';
        }
    }

    @Override
    public void init(Context context, long initStartTime, QuaviViaSetting setting, QuaviViaConfig config, OnInitListener listener) {
        // Protocols are registered with the context before the core manager is initialized with
        // the settings, config and init listener.
        LDProtocolManager.getInstance().registerProtocols(context);
        CoreManager.getInstance().init(context, initStartTime, setting, config, listener);
    }

    @Override
    public void queryAccEligibility(String userId, String authToken, LDCallback<QuaviViaEligibilityResult> callback) {
        // Converts the internal eligibility result to the public QuaviViaEligibilityResult type
        // before handing it to the caller.
        this.getGameClient().checkEligibility(userId, authToken, new LDCallback<AccEligibilityResult>() {
            @Override
            public void done(AccEligibilityResult result, LDException exception) {
                // A null callback is allowed; the outcome is then dropped.
                if (callback == null) {
                    return;
                }
                // On a request error the caller still gets a non-null result (not eligible, empty
                // message and deadline, zero seconds) together with the exception.
                if (exception != null) {
                    callback.done(new QuaviViaEligibilityResult(false, "", 0L, ""), exception);
                    return;
                }
                // No error and no result is also reported as a failure, with the same placeholder
                // and a new exception, so callers can check the exception alone.
                if (result == null) {
                    callback.done(new QuaviViaEligibilityResult(false, "", 0L, ""), new LDException("eligibility result is null"));
                    return;
                }
                // The argument order differs from AccEligibilityResult's constructor: here message
                // and seconds come before the deadline.
                callback.done(new QuaviViaEligibilityResult(result.canAccelerate(), result.getMessage(), result.getRemainingSeconds(), result.getAccelerateDeadline()), null);
            }
        });
    }

    @Override
    public void refreshUidAndToken(String uid, String token) {
        this.accClient.refreshUidAndToken(uid, token);
    }

    @Override
    public void setCustomNotificationInfo(Notification notification, LDNotificationConfig config) {
        CoreManager.getInstance().setNotification(notification, config);
    }

    @Override
    public void startAcc(QuaviViaNetwork network, LDStartAccInfo info) {
        this.accClient.startAcc(network, info);
    }

    @Override
    public void startAcc(LDStartAccInfo info) {
        this.accClient.startAcc(info);
    }

    @Override
    public void startHttpProxy(LDStartHttpProxyInfo info) {
        this.getHttpProxyClient().startHttpProxy(info);
    }

    @Override
    public boolean startPingTask() {
        return this.accClient.startPingTask();
    }

    @Override
    public boolean startTimingTask() {
        return this.accClient.startTimingTask();
    }

    @Override
    public boolean stopAcc(String reason) {
        return this.accClient.stopAcc(reason);
    }

    @Override
    public void stopHttpProxy() {
        // Reads the field instead of calling getHttpProxyClient, so stopping before any start does
        // nothing rather than creating a client.
        LDHttpProxyClient client = this.httpProxyClient;
        if (client != null) {
            client.stopHttpProxy();
        }

    }

    @Override
    public void stopPingTask() {
        this.accClient.stopPingTask();
    }

    @Override
    public void stopTimingTask() {
        this.accClient.stopTimingTask();
    }

    @Override
    public void unBindAccListener(QuaviViaListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void unInit() {
        // Resets the core first, then destroys the acceleration client. Clearing gameClient makes
        // the next game call build a new one, and clearing the static list unbinds listeners for
        // every handler instance.
        CoreManager.getInstance().reset();
        this.accClient.destroy();
        this.gameClient = null;
        listeners.clear();
    }

    /**
     * Static nested class with no state of its own; it reads the outer static list, so one
     * forwarder serves every client that holds it.
     */
    private static class GlobalAccListener implements QuaviViaListener {
        private GlobalAccListener() {
        }

        @Override
        public void onAccCurrentProgress(int progress, String curGamePkgName, String curGameZoneFlag) {
            // Each callback walks a copy-on-write snapshot, so a listener bound or unbound during
            // delivery takes effect on the next event. A listener that throws stops delivery to
            // the listeners after it.
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onAccCurrentProgress(progress, curGamePkgName, curGameZoneFlag);
            }

        }

        @Override
        public void onAccCurrentStatus(AcceleratorStatus status, String curGamePkgName, String curGameZoneFlag) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onAccCurrentStatus(status, curGamePkgName, curGameZoneFlag);
            }

        }

        @Override
        public void onAccEventCallBack(QuaviViaNetwork network, int eventCode, String eventMsg, boolean isError, String curGamePkgName, String curGameZoneFlag) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onAccEventCallBack(network, eventCode, eventMsg, isError, curGamePkgName, curGameZoneFlag);
            }

        }

        @Override
        public void onAccFailed(QuaviViaNetwork network, QuaviViaError error) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onAccFailed(network, error);
            }

        }

        @Override
        public void onHttpProxyStartFailed(int code, String msg) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onHttpProxyStartFailed(code, msg);
            }

        }

        @Override
        public void onHttpProxyStartSuccess(LDHttpProxyInfo info) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onHttpProxyStartSuccess(info);
            }

        }

        @Override
        public void onHttpProxyStop(int code, String msg) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onHttpProxyStop(code, msg);
            }

        }

        /**
         * Ping figures are passed through unchanged; the boxed values are not checked for null
         * here.
         */
        @Override
        public void onPingTaskOnceResult(Boolean isSuccess, String errMsg, Long pingCount, Float delayCount, Long lostCount, Float delayAvg, Float lostRate, int gatewayStatus, int gatewayDelay) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onPingTaskOnceResult(isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg, lostRate, gatewayStatus, gatewayDelay);
            }

        }

        @Override
        public void onTimingTaskOnceResult(Long curSecond, String formatTiming) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onTimingTaskOnceResult(curSecond, formatTiming);
            }

        }

        @Override
        public void onTraceTargets(List<String> traceTargets, LDTraceSocketProtector protector) {
            Iterator<QuaviViaListener> iterator = LDSdkHandler.listeners.iterator();

            while (iterator.hasNext()) {
                QuaviViaListener listener = iterator.next();
                listener.onTraceTargets(traceTargets, protector);
            }

        }
    }
}
