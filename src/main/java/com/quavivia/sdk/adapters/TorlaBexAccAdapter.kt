/*
 * Initializes a Go-bound speed layer once per process and forwards ping, timing, acceleration and
 * user-info calls to a SpeedHandler. The setup state lives in the companion object, so all adapter
 * instances share it. The first initialize call hands the context to the gomobile Seq runtime and
 * registers a speed factory. Later calls only report the stored status. onDestroy detaches the
 * handler's listener and undoes that registration.
 */
package com.quavivia.sdk.adapters

import android.content.Context
import com.quavivia.base.adapter.QuaviViaAdapter
import com.quavivia.base.adapter.QuaviViaAdapterBase
import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener
import com.quavivia.base.adapter.parameters.QuaviViaAdapterInitializeParameters
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters
import com.quavivia.base.internal.InitializationStatus
import com.quavivia.base.speed.TorlaBexFactoryRegistry
import com.quavivia.sdk.speed.SpeedHandler
import com.quavivia.sdk.speed.bridge.TorlaBexFactoryImpl
import go.Seq
import java.util.concurrent.atomic.AtomicBoolean

class TorlaBexAccAdapter : QuaviViaAdapterBase() {

    companion object {
        /**
         * Shared by every adapter instance. onDestroy does not reset it, so after a destroy it
         * keeps its last value until setup runs again.
         */
        private var status: InitializationStatus = InitializationStatus.NOT_INITIALIZED

        /**
         * Gates the one-time setup; compareAndSet lets exactly one caller run it, and concurrent
         * initialize calls wait on it until that setup has set the status. onDestroy clears it.
         */
        private val initialized = AtomicBoolean(false)
    }

    override val sdkVersion: String = "2.0.11"

    override val adapterVersion: String = "1.1.15"

    /**
     * Built from applicationContext when the adapter is constructed, so each adapter instance
     * forwards to its own handler.
     */
    private val speedManager = SpeedHandler(applicationContext)

    override fun initialize(
        params: QuaviViaAdapterInitializeParameters,
        context: Context,
        listener: QuaviViaAdapter.OnCompletionListener
    ) {
        var callbackStatus: InitializationStatus
        synchronized(initialized) {
            if (initialized.compareAndSet(false, true)) {
                // Both setup steps run only in the branch that wins compareAndSet: the Seq context
                // is set first, then the factory is registered.
                Seq.setContext(context)
                registerSpeedFactory()
                status = InitializationStatus.INITIALIZED_SUCCESS
                callbackStatus = status
            } else {
                // A later caller does no setup and gets whatever status the first caller stored.
                callbackStatus = status
            }
        }
        // Called outside the lock, with a null message, on the caller's thread, so a listener here
        // runs synchronously inside initialize.
        listener.onCompletion(callbackStatus, null)
    }

    override fun startPingTask(): Boolean {
        return speedManager.startPingTask()
    }

    override fun stopPingTask() {
        speedManager.stopPingTask()
    }

    override fun startTimingTask(): Boolean {
        return speedManager.startTimeTracker()
    }

    override fun stopTimingTask() {
        speedManager.stopTimeTracker()
    }

    override fun startAcc(
        params: QuaviViaAdapterRequestParameters,
        callback: LDAccelerateAdapterListener
    ) {
        // Acceleration setup and its results go through the handler, which reports to the given
        // callback.
        speedManager.prepareVpnService(params, callback)
    }

    override fun refreshUidAndToken(uid: String, token: String) {
        speedManager.refreshUidAndToken(uid, token)
    }

    override fun stopAcc(reason: String?): Boolean {
        return speedManager.stopAcc()
    }

    override fun deleteUserInfo(): Boolean {
        return speedManager.deleteUserInfo()
    }

    /**
     * Unregisters the speed factory and clears the initialized flag, so a later initialize
     * registers it again.
     */
    override fun onDestroy() {
        speedManager.unbindListener()
        unregisterSpeedFactory()
        initialized.set(false)
    }

    private fun registerSpeedFactory() {
        // A new factory object is created on each registration and handed to the registry
        // singleton.
        val factory = TorlaBexFactoryImpl()
        TorlaBexFactoryRegistry.getInstance().registerFactory(factory)
    }

    private fun unregisterSpeedFactory() {
        TorlaBexFactoryRegistry.getInstance().unregisterFactory()
    }
}
