/*
 * Wraps another QuaviViaListener and re-posts each callback through LDThreadUtils.runOnUiThread,
 * so the wrapped listener runs where it may touch UI. Each override builds a lambda that captures
 * its arguments by reference, not by copy. The wrapped listener therefore sees those objects as
 * they are when the posted block runs, not when the callback fired. Ping and timing results go
 * through public dispatchPingResult and dispatchTiming methods. Callers can invoke those directly
 * to get the same UI-thread delivery.
 */
package com.quavivia.sdk.listener

import com.quavivia.base.AcceleratorStatus
import com.quavivia.base.QuaviViaError
import com.quavivia.base.QuaviViaListener
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.LDHttpProxyInfo
import com.quavivia.base.LDTraceSocketProtector
import com.quavivia.base.util.LDThreadUtils

// Hands every callback on to the wrapped listener on the UI thread.
class UiThreadAccListener(private val listener: QuaviViaListener) : QuaviViaListener {

    override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {
        // This is the same pattern for every callback: arguments are captured and the wrapped
        // listener is invoked inside the UI-thread block.
        LDThreadUtils.runOnUiThread { listener.onAccCurrentProgress(progress, curGamePkgName, curGameZoneFlag) }
    }

    override fun onAccCurrentStatus(status: AcceleratorStatus, curGamePkgName: String?, curGameZoneFlag: String?) {
        LDThreadUtils.runOnUiThread { listener.onAccCurrentStatus(status, curGamePkgName, curGameZoneFlag) }
    }

    override fun onAccEventCallBack(
        network: QuaviViaNetwork,
        eventCode: Int,
        eventMsg: String?,
        isError: Boolean,
        curGamePkgName: String?,
        curGameZoneFlag: String?
    ) {
        LDThreadUtils.runOnUiThread {
            listener.onAccEventCallBack(
                network, eventCode, eventMsg, isError, curGamePkgName, curGameZoneFlag
            )
        }
    }

    /**
     * Null network or error values are handed on unchanged; the wrapper adds no null handling of
     * its own.
     */
    override fun onAccFailed(network: QuaviViaNetwork?, error: QuaviViaError?) {
        LDThreadUtils.runOnUiThread { listener.onAccFailed(network, error) }
    }

    override fun onHttpProxyStartFailed(code: Int, msg: String?) {
        LDThreadUtils.runOnUiThread { listener.onHttpProxyStartFailed(code, msg) }
    }

    override fun onHttpProxyStartSuccess(info: LDHttpProxyInfo) {
        LDThreadUtils.runOnUiThread { listener.onHttpProxyStartSuccess(info) }
    }

    override fun onHttpProxyStop(code: Int, msg: String?) {
        LDThreadUtils.runOnUiThread { listener.onHttpProxyStop(code, msg) }
    }

    /**
     * This is the single place ping results are posted; onPingTaskOnceResult only forwards here.
     * All arguments are primitives or a String, so the posted values cannot change after capture.
     */
    fun dispatchPingResult(
        isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float,
        lostCount: Long, delayAvg: Float, lostRate: Float, gatewayStatus: Int, gatewayDelay: Int
    ) {
        LDThreadUtils.runOnUiThread {
            listener.onPingTaskOnceResult(
                isSuccess,
                errMsg,
                pingCount,
                delayCount,
                lostCount,
                delayAvg,
                lostRate, gatewayStatus,
                gatewayDelay
            )
        }
    }

    /**
     * Same role for timing results as dispatchPingResult has for pings; onTimingTaskOnceResult
     * delegates here.
     */
    fun dispatchTiming(curSecond: Long, formatTiming: String) {
        LDThreadUtils.runOnUiThread { listener.onTimingTaskOnceResult(curSecond, formatTiming) }
    }

    override fun onTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
        dispatchTiming(curSecond, formatTiming)
    }

    override fun onPingTaskOnceResult(
        isSuccess: Boolean, errMsg: String?, pingCount: Long, delayCount: Float,
        lostCount: Long, delayAvg: Float, lostRate: Float, gatewayStatus: Int, gatewayDelay: Int
    ) {
        dispatchPingResult(
            isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg,
            lostRate, gatewayStatus, gatewayDelay
        )
    }

    /**
     * The trace list and socket protector reach the wrapped listener on the UI thread as the same
     * references passed in here.
     */
    override fun onTraceTargets(traceTargets: List<String>, protector: LDTraceSocketProtector) {
        LDThreadUtils.runOnUiThread { listener.onTraceTargets(traceTargets, protector) }
    }

}
