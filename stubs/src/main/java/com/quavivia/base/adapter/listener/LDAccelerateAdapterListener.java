/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter.listener;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.adapter.QuaviViaAdapterError;

import java.util.List;

/** What an adapter reports of one acceleration. */
public interface LDAccelerateAdapterListener {
    void onAccCurrentProgress(int progress, String curGamePkgName, String curGameZoneFlag);

    void onAccCurrentStatus(AcceleratorStatus status, String curGamePkgName, String curGameZoneFlag);

    void onAccEventCallBack(QuaviViaNetwork network, int eventCode, String eventMsg, String curGamePkgName, String curGameZoneFlag);

    void onAccFailed(QuaviViaNetwork network, QuaviViaAdapterError error);

    void onPingTaskOnceResult(boolean isSuccess, String errMsg, long pingCount, float delayCount, long lostCount, float delayAvg, float lostRate, int gatewayStatus, int gatewayDelay);

    void onTimingTaskOnceResult(long curSecond, String formatTiming);

    void onTraceTargets(List<String> traceTargets, LDTraceSocketProtector protector);
}
