/*
 * A QuaviViaListener whose callbacks all do nothing. Ping and timing results are routed through
 * public dispatchPingResult and dispatchTiming methods, which are empty too. This gives the class
 * the same shape as UiThreadAccListener, where those two dispatch methods do the real work.
 */
package com.quavivia.sdk.listener

import com.quavivia.base.AcceleratorStatus
import com.quavivia.base.QuaviViaError
import com.quavivia.base.QuaviViaListener
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.LDHttpProxyInfo

/**
 * Listener that ignores every callback, usable wherever an QuaviViaListener is required but nothing
 * should react.
 */
class EmptyAccListener : QuaviViaListener {

    override fun onHttpProxyStartSuccess(info: LDHttpProxyInfo) {

    }

    override fun onHttpProxyStartFailed(code: Int, msg: String) {

    }

    override fun onHttpProxyStop(code: Int, msg: String) {

    }

    override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {

    }

    override fun onAccCurrentStatus(status: AcceleratorStatus, curGamePkgName: String?, curGameZoneFlag: String?) {

    }

    /**
     * Public and empty, so calling it directly has the same effect as onTimingTaskOnceResult:
     * nothing.
     */
    fun dispatchTiming(curSecond: Long, formatTiming: String) {

    }

    fun dispatchPingResult(
        isSuccess: Boolean,
        errMsg: String?,
        pingCount: Long,
        delayCount: Float,
        lostCount: Long,
        delayAvg: Float,
        lostRate: Float,
        gatewayStatus: Int,
        gatewayDelay: Int
    ) {

    }


    /**
     * Delegates only so it keeps the dispatch structure; the values are still discarded.
     */
    override fun onTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
        dispatchTiming(curSecond, formatTiming)
    }

    override fun onPingTaskOnceResult(
        isSuccess: Boolean,
        errMsg: String?,
        pingCount: Long,
        delayCount: Float,
        lostCount: Long,
        delayAvg: Float,
        lostRate: Float,
        gatewayStatus: Int,
        gatewayDelay: Int
    ) {
        dispatchPingResult(
            isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg,
            lostRate, gatewayStatus, gatewayDelay
        )
    }

    /**
     * The isError flag computed upstream by AccelerateAdapterForwarder arrives here and is ignored
     * like everything else.
     */
    override fun onAccEventCallBack(
        network: QuaviViaNetwork,
        eventCode: Int,
        eventMsg: String?,
        isError: Boolean,
        curGamePkgName: String?,
        curGameZoneFlag: String?
    ) {

    }

    /**
     * Nothing is dereferenced, so a null network or error is accepted without effect.
     */
    override fun onAccFailed(network: QuaviViaNetwork?, error: QuaviViaError?) {

    }

}
