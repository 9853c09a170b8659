/*
 * Connects the app to the accelerator loader: startAcc creates a loader through
 * AccLoaderController and keeps its AccLoadResult. The AccClientBase callbacks forward events to
 * the listener without the mediation argument, logging the status, event and failure callbacks.
 * The AccMediation passed to onAccCurrentStatus is stored, and later controls go through it:
 * stopping, ping and timing tasks, credential refresh and user deletion. Before the first status
 * callback, those controls only log a warning, and the boolean ones return false. destroy disposes
 * the loader task, destroys the mediation and clears both fields.
 */
package com.quavivia.sdk;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.base.util.QuaviViaLogSummary;
import com.quavivia.base.util.LogUtil;
import com.quavivia.sdk.obf.loader.AccClientBase;
import com.quavivia.sdk.obf.loader.AccLoaderController;
import com.quavivia.sdk.obf.loader.AccLoadResult;
import com.quavivia.sdk.obf.loader.AccMediation;

import java.util.List;

public class QuaviViaClient extends AccClientBase {

    /**
     * Set only by onAccCurrentStatus and cleared only by destroy; every control method below needs
     * it and is ignored while it is null.
     */
    private AccMediation accAdapterMediation;
    /**
     * Loader handle from the latest startAcc, disposed by the next startAcc or by destroy.
     */
    private AccLoadResult accTask;

    public QuaviViaClient() {

    }

    public QuaviViaClient(QuaviViaListener listener) {
        setListener(listener);
    }

    public void deleteUserInfo() {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "deleteUserInfo ignored because accAdapterMediation is null");
            return;
        }
        accAdapterMediation.deleteUserInfo();
    }

    @Override
    public void destroy() {
        // The base class is torn down first, then the loader task and the mediation. Both fields
        // are nulled, so a repeated destroy only repeats super.destroy().
        super.destroy();
        LogUtil.d("QuaviViaClient", "destroy, disposable=" + (accTask != null)
                + ", hasMediation=" + (accAdapterMediation != null));
        if (accTask != null) {
            accTask.dispose();
            accTask = null;
        }
        if (accAdapterMediation != null) {
            accAdapterMediation.onDestroy();
            accAdapterMediation = null;
        }
    }

    @Override
    public void onAccCurrentProgress(AccMediation mediationAcc, int progress, String curGamePkgName, String curGameZoneFlag) {
        // Forwards progress without the mediation and, unlike the status callback, does not store
        // it.
        listener.onAccCurrentProgress(progress, curGamePkgName, curGameZoneFlag);
    }

    @Override
    public void onAccCurrentStatus(AccMediation mediationAcc, AcceleratorStatus status, String gamePkgName, String gameZoneFlag) {
        // Each status update replaces the stored mediation with the one that reported it, which is
        // what makes the control methods usable.
        this.accAdapterMediation = mediationAcc;
        LogUtil.d("QuaviViaClient", "onAccCurrentStatus status=" + status
                + ", gamePackage=" + gamePkgName
                + ", regionId=" + gameZoneFlag);
        listener.onAccCurrentStatus(status, gamePkgName, gameZoneFlag);
    }

    @Override
    public void onAccEventCallBack(AccMediation mediationAcc, QuaviViaNetwork network, int eventCode, String message, boolean error, String gamePkgName, String gameZoneFlag) {
        // A null network is logged as "null". The event goes to the error log when flagged as an
        // error and to the info log otherwise, and the listener gets it unchanged either way.
        String log = "onAccEventCallBack network=" + (network != null ? network.getType() : "null")
                + ", eventCode=" + eventCode
                + ", isError=" + error
                + ", msg=" + message
                + ", gamePackage=" + gamePkgName
                + ", regionId=" + gameZoneFlag;
        if (error) {
            LogUtil.e("QuaviViaClient", log);
        } else {
            LogUtil.i("QuaviViaClient", log);
        }
        listener.onAccEventCallBack(network, eventCode, message, error, gamePkgName, gameZoneFlag);
    }

    @Override
    public void onAccFailed(QuaviViaNetwork network, QuaviViaError error) {
        LogUtil.e("QuaviViaClient", "onAccFailed network=" + (network != null ? network.getType() : "null")
                + ", error=" + error);
        listener.onAccFailed(network, error);
    }

    @Override
    public void onPingTaskOnceResult(Boolean isSuccess, String errMsg, Long pingCount, Float delayCount, Long lostCount, Float delayAvg, Float lostRate, int gatewayStatus, int gatewayDelay) {
        listener.onPingTaskOnceResult(isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg, lostRate, gatewayStatus, gatewayDelay);
    }

    @Override
    public void onTimingTaskOnceResult(Long curSecond, String formatTiming) {
        listener.onTimingTaskOnceResult(curSecond, formatTiming);
    }

    @Override
    public void onTraceTargets(AccMediation mediation, List<String> traceTargets, LDTraceSocketProtector protector) {
        // The mediation argument is dropped; only the targets and the protector reach the
        // listener.
        listener.onTraceTargets(traceTargets, protector);
    }

    public void refreshUidAndToken(String uid, String token) {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "refreshUidAndToken ignored because accAdapterMediation is null");
            return;
        }
        accAdapterMediation.refreshCredentials(uid, token);
    }

    /**
     * A null network is logged as "auto" and handed to AccLoaderController as null.
     */
    public void startAcc(QuaviViaNetwork network, LDStartAccInfo startAccInfo) {
        LogUtil.i("QuaviViaClient", "startAcc requested, network="
                + (network != null ? network.getType() : "auto")
                + ", request=" + QuaviViaLogSummary.summarizeStartInfo(startAccInfo));
        // Each call disposes the previous loader before a new one replaces it, so destroy only
        // has the most recent task left to stop.
        if (accTask != null) {
            accTask.dispose();
        }
        // The client passes itself as the callback target, so loader events arrive through the
        // overrides above; localExtraParameters comes from the base class.
        accTask = new AccLoaderController(startAccInfo, localExtraParameters, network, this).createLoader();
    }

    public void startAcc(LDStartAccInfo startAccInfo) {
        startAcc(null, startAccInfo);
    }

    /**
     * Returns false while no mediation has been stored, otherwise the mediation's own result;
     * startTimingTask follows the same rule.
     */
    public boolean startPingTask() {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "startPingTask ignored because accAdapterMediation is null");
            return false;
        }
        return accAdapterMediation.startPingTask();
    }

    public boolean startTimingTask() {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "startTimingTask ignored because accAdapterMediation is null");
            return false;
        }
        return accAdapterMediation.startTimingTask();
    }

    /**
     * Returns false without stopping anything while no mediation exists. accTask is left in place
     * and is only disposed by a new startAcc or by destroy.
     */
    public boolean stopAcc(String reason) {
        LogUtil.d("QuaviViaClient", "stopAcc requested, reason=" + reason
                + ", hasMediation=" + (accAdapterMediation != null));
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "stopAcc ignored because accAdapterMediation is null");
            return false;
        }
        return accAdapterMediation.stopAccWithReason(reason);
    }

    public void stopPingTask() {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "stopPingTask ignored because accAdapterMediation is null");
            return;
        }
        accAdapterMediation.stopPingTask();
    }

    public void stopTimingTask() {
        if (accAdapterMediation == null) {
            LogUtil.w("QuaviViaClient", "stopTimingTask ignored because accAdapterMediation is null");
            return;
        }
        accAdapterMediation.stopTimingTask();
    }

}
