/*
 * Turns adapter-level acceleration callbacks into calls on an AccStatusListener, adding the
 * AccMediation instance to progress, status, event and trace callbacks so the listener knows which
 * source reported them. Ping and timing results pass through without it. Both failure paths, the
 * adapter's onAccFailed and the public forwardFailure, first push a FAILURE status and then the
 * failure itself. Event callbacks also gain an error flag worked out from the network and event
 * code.
 */
package com.quavivia.sdk.listener

import com.quavivia.base.AcceleratorStatus
import com.quavivia.base.QuaviViaCodeHelper
import com.quavivia.base.QuaviViaError
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.LDTraceSocketProtector
import com.quavivia.base.adapter.QuaviViaAdapterError
import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener
import com.quavivia.sdk.obf.loader.AccCallback
import com.quavivia.sdk.obf.loader.AccMediation

class AccelerateAdapterForwarder(
    private val mediationAcc: AccMediation,
    private val callback: AccCallback,
    private val listener: AccStatusListener,
) : LDAccelerateAdapterListener, AccCallback {

    /**
     * The package and region come from mediationAcc itself, because neither failure callback
     * carries a game package or zone flag of its own.
     */
    private fun reportFailure() {
        listener.onAccCurrentStatus(
            mediationAcc, AcceleratorStatus.FAILURE,
            mediationAcc.getGamePackage(), mediationAcc.regionId
        )
    }


    override fun onAccCurrentProgress(progress: Int, curGamePkgName: String?, curGameZoneFlag: String?) {
        listener.onAccCurrentProgress(mediationAcc, progress, curGamePkgName, curGameZoneFlag)
    }

    override fun onAccCurrentStatus(status: AcceleratorStatus, curGamePkgName: String?, curGameZoneFlag: String?) {
        listener.onAccCurrentStatus(mediationAcc, status, curGamePkgName, curGameZoneFlag)
    }

    override fun onAccEventCallBack(
        network: QuaviViaNetwork, eventCode: Int, eventMsg: String?, curGamePkgName: String?, curGameZoneFlag: String?
    ) {
        // The adapter interface has no isError parameter, so the classification is done once here
        // and handed to the listener already computed.
        val errorEvent = QuaviViaCodeHelper.isErrorEvent(network, eventCode)
        listener.onAccEventCallBack(
            mediationAcc, network, eventCode, eventMsg, errorEvent, curGamePkgName, curGameZoneFlag
        )
    }

    override fun onAccFailed(network: QuaviViaNetwork, error: QuaviViaAdapterError) {
        // The order matters: the listener sees the status switch to FAILURE before it receives the
        // error details.
        reportFailure()
        listener.onAccFailed(network, error)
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
        listener.onPingTaskOnceResult(
            isSuccess, errMsg, pingCount, delayCount, lostCount, delayAvg,
            lostRate, gatewayStatus, gatewayDelay
        )
    }

    override fun onTimingTaskOnceResult(curSecond: Long, formatTiming: String) {
        listener.onTimingTaskOnceResult(curSecond, formatTiming)
    }

    override fun onTraceTargets(traceTargets: List<String>, protector: LDTraceSocketProtector) {
        listener.onTraceTargets(mediationAcc, traceTargets, protector)
    }

    /**
     * Unlike onAccFailed, this takes a nullable network and error and passes them on unchanged,
     * following the same status-then-failure order.
     */
    fun forwardFailure(network: QuaviViaNetwork?, error: QuaviViaError?) {
        reportFailure()
        listener.onAccFailed(network, error)
    }
}
