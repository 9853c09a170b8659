package com.quavivia.sdk.speed.bridge

import com.quavivia.base.speed.ILDSpeedPlatformAdapter
import com.torlabex.lib.LogWriter

/**
 * TorlaBex 日志写入器桥接类。
 * <p>
 * 将 TorlaBex 库的 {@link LogWriter} 接口转换为 QuaviVia 内部的
 * {@link ILDSpeedPlatformAdapter#log(String, String)} 调用。
 * <p>
 * 由 {@link TorlaBexFactoryImpl} 在创建 TorlaBex 实例时构造。
 */
internal class TorlaBexLogWriterBridge(
    private val adapter: ILDSpeedPlatformAdapter
) : LogWriter {

    /**
     * Level and message strings are passed to the adapter unchanged, nulls included.
     */
    override fun log(level: String?, msg: String?) {
        adapter.log(level, msg)
    }
}
