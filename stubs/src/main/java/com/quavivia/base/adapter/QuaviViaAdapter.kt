/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.adapter

import android.content.Context
import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener
import com.quavivia.base.adapter.parameters.QuaviViaAdapterInitializeParameters
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters
import com.quavivia.base.internal.InitializationStatus

/** What the host asks of one acc platform's adapter. */
interface QuaviViaAdapter {
    val sdkVersion: String

    fun initialize(params: QuaviViaAdapterInitializeParameters, context: Context, listener: OnCompletionListener)

    fun startAcc(params: QuaviViaAdapterRequestParameters, callback: LDAccelerateAdapterListener)

    fun stopAcc(reason: String?): Boolean

    fun refreshUidAndToken(uid: String, token: String)

    fun startPingTask(): Boolean

    fun stopPingTask()

    fun startTimingTask(): Boolean

    fun stopTimingTask()

    fun deleteUserInfo(): Boolean

    fun onDestroy()

    fun interface OnCompletionListener {
        fun onCompletion(status: InitializationStatus, msg: String?)
    }
}
