/*
 * Ties one adapter to one start request. At construction it converts the setting, start info and
 * local extras into fixed request parameters. It also wraps the AccCallback and the status
 * listener into an AccelerateAdapterForwarder, which is the listener handed to the adapter.
 * startAcc calls the adapter and turns any exception thrown synchronously into a forwarded adapter
 * failure. The remaining methods pass straight through to the same adapter, including stop, ping
 * and timing tasks, credential refresh, user-info deletion and destroy.
 */
package com.quavivia.sdk.obf.loader

import com.quavivia.base.AccParam
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.QuaviViaSetting
import com.quavivia.base.LDStartAccInfo
import com.quavivia.base.adapter.QuaviViaAdapterBase
import com.quavivia.base.adapter.QuaviViaAdapterError
import com.quavivia.base.adapter.impl.QuaviViaAdapterRequestParametersImpl
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters
import com.quavivia.base.util.QuaviViaLogSummary
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.listener.AccStatusListener
import com.quavivia.sdk.listener.AccelerateAdapterForwarder

class AccMediation(
    private val adapter: QuaviViaAdapterBase,
    setting: QuaviViaSetting,
    info: LDStartAccInfo,
    private val accParam: AccParam,
    localExtra: Map<String, Any>,
    callback: AccCallback,
    listener: AccStatusListener
) {
    /**
     * Built once, so gamePackage and regionId always reflect the request as it was at
     * construction.
     */
    private val requestParams: QuaviViaAdapterRequestParameters =
        QuaviViaAdapterRequestParametersImpl.convert(setting, info, localExtra)
    /**
     * This property shadows the listener constructor parameter, so listener in the methods below
     * means the forwarder. The forwarder also receives this mediation.
     */
    private val listener: AccelerateAdapterForwarder =
        AccelerateAdapterForwarder(this, callback, listener)

    fun getGamePackage(): String {
        return requestParams.gamePackage
    }

    fun refreshCredentials(uid: String, token: String) {
        adapter.refreshUidAndToken(uid, token)
    }

    /**
     * Logs the reason with a summary of the request and returns the adapter's own stopAcc result
     * unchanged.
     */
    fun stopAccWithReason(reason: String): Boolean {
        val tag = accParam.tag
        LogUtil.i(
            "=========== call " + tag + " mediationSdk stopAcc, reason = " + reason + ", request = " +
                    QuaviViaLogSummary.summarizeRequestParams(requestParams) + ""
        )
        return adapter.stopAcc(reason)
    }

    val regionId: String
        get() {
            return requestParams.regionId
        }

    fun startAcc() {
        val tag = accParam.tag
        LogUtil.i(
            "=========== call " + tag + " AccAdapterMediation startAcc, request = " +
                    QuaviViaLogSummary.summarizeRequestParams(requestParams) + " ==========="
        )

        // Only exceptions thrown during the call are caught here. Failures the adapter reports
        // later reach the forwarder directly.
        try {
            this.adapter.startAcc(this.requestParams, this.listener)
        } catch (throwable: Throwable) {
            LogUtil.e(
                "call " + tag + " AccAdapterMediation startAcc error: " +
                        throwable.stackTraceToString()
            )
            val error = QuaviViaAdapterError(throwable.message)
            // fromType can yield null for an unknown tag, in which case the failure is forwarded
            // with a null network.
            this.listener.forwardFailure(QuaviViaNetwork.fromType(accParam.tag), error)
        }
    }

    /**
     * Returns whatever the adapter reports for starting its ping task.
     */
    fun startPingTask(): Boolean {
        return adapter.startPingTask()
    }

    fun stopPingTask() {
        adapter.stopPingTask()
    }

    fun startTimingTask(): Boolean {
        return adapter.startTimingTask()
    }

    fun stopTimingTask() {
        adapter.stopTimingTask()
    }

    fun deleteUserInfo() {
        adapter.deleteUserInfo()
    }

    fun onDestroy() {
        adapter.onDestroy()
    }
}
