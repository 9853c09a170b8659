/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import java.util.List;

/** What the app hears of acceleration and of the HTTP proxy. */
public interface QuaviViaListener {
    void onAccCurrentProgress(int progress, String curGamePkgName, String curGameZoneFlag);

    void onAccCurrentStatus(AcceleratorStatus status, String curGamePkgName, String curGameZoneFlag);

    void onAccEventCallBack(QuaviViaNetwork network, int eventCode, String eventMsg, boolean isError, String curGamePkgName, String curGameZoneFlag);

    void onAccFailed(QuaviViaNetwork network, QuaviViaError error);

    void onHttpProxyStartSuccess(LDHttpProxyInfo info);

    void onHttpProxyStartFailed(int code, String msg);

    void onHttpProxyStop(int code, String msg);

    void onPingTaskOnceResult(Boolean isSuccess, String errMsg, Long pingCount, Float delayCount, Long lostCount, Float delayAvg, Float lostRate, int gatewayStatus, int gatewayDelay);

    void onTimingTaskOnceResult(Long curSecond, String formatTiming);

    /** Only for apps that trace; others need not override it. */
    default void onTraceTargets(List<String> traceTargets, LDTraceSocketProtector protector) {
    }
}
