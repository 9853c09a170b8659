package com.quavivia.sdk.speed.bridge

import com.quavivia.base.speed.ILDSpeedCallback
import com.torlabex.lib.TaskCallback

/**
 * TorlaBex 任务回调桥接类。
 * <p>
 * TorlaBex 库原生使用 {@link TaskCallback} 回调，
 * 将其转换为 QuaviVia 内部定义的 {@link ILDSpeedCallback} 接口。
 */
internal class TorlaBexCallbackBridge(
    private val callback: ILDSpeedCallback
) : TaskCallback {

    /**
     * Arguments pass through unchanged, including nulls, so ILDSpeedCallback implementations must
     * accept a null taskId and msg.
     */
    override fun onStartFail(taskId: String?, code: Int, msg: String?) {
        callback.onStartFail(taskId, code, msg)
    }

    /**
     * The extra-argument JSON is forwarded as-is without parsing; any validation belongs to the
     * receiving callback.
     */
    override fun onStartSuccess(taskId: String?, extendsArgJson: String?) {
        callback.onStartSuccess(taskId, extendsArgJson)
    }

    override fun onStop(taskId: String?, code: Int, msg: String?) {
        callback.onStop(taskId, code, msg)
    }
}
