/*
 * Runs acceleration attempts, one platform at a time, taken from the strategy in its order.
 * startAcc pulls the next platform. When none is left, it reports a FAILURE status followed by an
 * error: the caller's error if given, otherwise noAvailableAccUnit. Otherwise it creates an
 * adapter for the platform and passes it to an AccMediation, which also receives this object as
 * its AccCallback. The outcome then arrives through those listeners rather than through the return
 * value.
 */
package com.quavivia.sdk.obf.loader

import com.quavivia.base.AccPlatform
import com.quavivia.base.AcceleratorStatus
import com.quavivia.base.QuaviViaError
import com.quavivia.base.QuaviViaNetwork
import com.quavivia.base.QuaviViaSetting
import com.quavivia.base.LDStartAccInfo
import com.quavivia.base.adapter.QuaviViaAdapterBase
import com.quavivia.base.adapter.LDSdkErrorFactory
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.obf.adapter.AdapterManager
import com.quavivia.sdk.obf.core.CoreManager
import com.quavivia.sdk.listener.AccStatusListener
import com.quavivia.sdk.obf.cursor.AccStrategy

class AccLoaderImpl(
    private val strategy: AccStrategy<AccPlatform>,
    private val info: LDStartAccInfo,
    private val localExtra: Map<String, Any>,
    private val listener: AccStatusListener,
) : AccLoader, AccCallback {
    /**
     * Sent before every onAccFailed so the listener sees the FAILURE status, tagged with the
     * request's game package and region, before the error.
     */
    private fun notifyFailure() {
        listener.onAccCurrentStatus(
            null,
            AcceleratorStatus.FAILURE,
            info.gamePackage,
            info.regionId
        )
    }

    override fun startAcc(error: QuaviViaError?, network: QuaviViaNetwork?): AccLoadResult? {
        // Each call consumes one platform, so repeated calls move through the strategy's
        // platforms.
        val platform = strategy.next()
        LogUtil.i("=========== call AccLoaderImpl startAcc ===========$platform , $error")
        if (platform == null) {
            if (error == null) {
                LogUtil.e("AccLoaderImpl.startAcc fail: no fill in all accUnits")
                notifyFailure()
                listener.onAccFailed(null, LDSdkErrorFactory.noAvailableAccUnit())
            } else {
                //如果有错误信息就细化到具体的接口错误
                notifyFailure()
                listener.onAccFailed(network, error)
            }
            return null
        }
        LogUtil.d("AccLoaderImpl.startAcc getAccAdapterByPlatform: $platform")
        val adapter: QuaviViaAdapterBase? = AdapterManager.getInstance().getAdapter(platform)
        if (adapter == null) {
            LogUtil.e("AccLoaderImpl.startAcc fail: acc adapter sdk ${platform.tag} is no implement")
            // The network is taken from the platform tag and falls back to the caller's network
            // when fromType gives null. This path ends the attempt instead of moving on to the
            // next platform.
            onTaskFailed(
                QuaviViaNetwork.fromType(platform.tag) ?: network,
                LDSdkErrorFactory.accAdapterNotImplemented(platform.tag)
            )
            return null
        }

        // Settings fall back to a default-built QuaviViaSetting when CoreManager has none.
        val mediation = AccMediation(
            adapter,
            CoreManager.getInstance().getSetting() ?: QuaviViaSetting.Builder().build(),
            info,
            platform.accParam,
            localExtra,
            this,
            listener
        )
        mediation.startAcc()
        // Returning this only means an attempt was started. Success or failure is reported later
        // through the listener.
        return this
    }

    override fun dispose() {
        LogUtil.d("AccLoaderImpl-> dispose")
    }

    /**
     * Reports a failure without pulling another platform from the strategy.
     */
    fun onTaskFailed(network: QuaviViaNetwork?, error: QuaviViaError?) {
        LogUtil.w("AccLoaderImpl-> onTaskFailed: $error")
        notifyFailure()
        listener.onAccFailed(network, error)
    }
}
