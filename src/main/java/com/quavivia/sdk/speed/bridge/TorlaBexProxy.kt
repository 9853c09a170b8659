/*
 * Wraps a TorlaBex instance behind the ILDSpeed interface, and every method forwards to that
 * instance. startLongLink copies the long-link config into a BoostTaskConfig. It also wraps the
 * caller's protect adapter and task callback in library-type objects, so the core's socket-protect
 * requests and task events reach QuaviVia's interfaces. The proxy keeps no state besides the
 * wrapped instance.
 */
package com.quavivia.sdk.speed.bridge

import com.quavivia.base.speed.ILDLongLinkTaskCallback
import com.quavivia.base.speed.ILDSpeed
import com.quavivia.base.speed.ILDSpeedProtectAdapter
import com.quavivia.base.speed.LDLongLinkConfig
import com.torlabex.lib.BoostTaskConfig
import com.torlabex.lib.TorlaBex
import com.torlabex.lib.ProtectCallAdapter
import com.torlabex.lib.TaskCallback

/**
 * TorlaBex 代理类，实现 {@link ILDSpeed} 接口。
 * <p>
 * 此类委托调用底层的 {@link TorlaBex} 实例，
 * 将 TorlaBex 库内部的类型（如 {@link TaskCallback}）
 * 桥接到 QuaviVia 的内部接口类型（如 {@link ILDLongLinkTaskCallback}）。
 */
internal class TorlaBexProxy(
    private val torlaBex: TorlaBex
) : ILDSpeed {

    /**
     * A null log file name from the core becomes an empty string, so callers of this non-null
     * signature never get null.
     */
    override fun getLogFileName(): String = torlaBex.getLogFileName() ?: ""

    /**
     * Unlike getLogFileName, a null token is passed straight through.
     */
    override fun getProxyAuthToken(): String? = torlaBex.proxyAuthTokenV2
    override fun setLogLevel(level: String) {
        torlaBex.setLogLevel(level)
    }

    override fun setUidAndToken(uid: String, token: String) {
        torlaBex.setUidAndToken(uid, token)
    }

    override fun startLongLink(
        config: LDLongLinkConfig,
        protectAdapter: ILDSpeedProtectAdapter,
        callback: ILDLongLinkTaskCallback
    ) {
        // Only the task, game, package and region IDs are set on the boost config here.
        val boostTaskConfig = BoostTaskConfig().apply {
            setTaskId(config.taskId)
            setGameId(config.gameId)
            setPackageId(config.packageId)
            setRegionId(config.regionId)
        }
        torlaBex.startLongLink(
            boostTaskConfig,
            object : ProtectCallAdapter {
                // Each socket descriptor the core asks to protect goes unchanged to the platform
                // adapter.
                override fun protectCall(socketFd: Int) {
                    protectAdapter.protectCall(socketFd)
                }
            },
            object : TaskCallback {
                override fun onStartFail(taskId: String?, code: Int, msg: String?) {
                    callback.onStartFail(taskId, code, msg)
                }

                override fun onStartSuccess(taskId: String?, extendsArgJson: String?) {
                    callback.onStartSuccess(taskId, extendsArgJson)
                }

                override fun onStop(taskId: String?, code: Int, msg: String?) {
                    callback.onStop(taskId, code, msg)
                }
            }
        )
    }

    override fun stopLongLink() {
        torlaBex.stopLongLink()
    }
}
