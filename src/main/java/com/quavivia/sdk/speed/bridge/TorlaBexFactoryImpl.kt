package com.quavivia.sdk.speed.bridge

import android.content.Context
import com.quavivia.base.QuaviVia
import com.quavivia.base.QuaviViaRegion
import com.quavivia.base.i18n.LDSdkText
import com.quavivia.base.speed.ILDSpeed
import com.quavivia.base.speed.ILDSpeedFactory
import com.quavivia.base.speed.ILDSpeedPlatformAdapter
import com.quavivia.base.util.LDSp
import com.quavivia.base.util.LogUtil
import com.quavivia.sdk.obf.init.ConfigPostProcessor
import com.quavivia.sdk.obf.init.LanguageConfigurator
import com.torlabex.lib.InitConfig
import com.torlabex.lib.TorlaBex
import com.torlabex.lib.Lib
import com.torlabex.lib.LogWriter

/**
 * ILDSpeedFactory 的默认实现。
 * <p>
 * 负责创建 TorlaBex 实例并对其进行代理封装，返回 {@link TorlaBexProxy}。
 */
class TorlaBexFactoryImpl : ILDSpeedFactory {

    override fun createTorlaBex(context: Context, platformAdapter: ILDSpeedPlatformAdapter, deviceId: String?): ILDSpeed {
        val logWriter = TorlaBexLogWriterBridge(platformAdapter)

        // Redirect the native stderr stream to the configured file, if any.
        QuaviVia.getStderrLogPath()?.takeIf { it.isNotBlank() }?.let { path ->
            try {
                // A failure to redirect is only printed and creation continues, so a bad stderr
                // path never blocks instance creation.
                Lib.redirectStderr(path)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        // Build the init config
        val config = InitConfig()
        // Cache dir used by the core
        config.setCacheDir(context.cacheDir.absolutePath)
        // Environment-dependent info
        config.setBizServerHost(QuaviVia.getSpeedHost())
        // Every config field must be set before newInstanceV2, because the instance is built from
        // this config object.
        config.setChannelId(QuaviVia.getChannelIdAsInt())
        // Apply language configuration
        LanguageConfigurator.init(config, LDSdkText.currentLanguage().code)
        // Device ID (optional)
        if (!deviceId.isNullOrBlank()) {
            // A null or blank device ID leaves the config's own default in place instead of
            // sending an empty value.
            config.setDeviceId(deviceId)
        }
        // Additional config post-processing
        ConfigPostProcessor.init(config)
        // DNS group based on region.
        Lib.setDNSGroup(if (QuaviVia.getRegion() == QuaviViaRegion.OVERSEA) Lib.DNSGroupOversea else Lib.DNSGroupDomestic)
        // The DNS group is set on Lib just before this call: 1 for OVERSEA regions and 0 for all
        // others.
        val torlaBex = Lib.newInstanceV2(logWriter, config)
        // The log level is always forced to "debug" here, whatever level a caller sets later
        // through the proxy.
        torlaBex.setLogLevel("debug")
        // Store the core-generated log file path in SP.
        LDSp.getInstance(context).put("ld_sdk_log_path", torlaBex.getLogFileName())
        LogUtil.d("TorlaBexFactoryImpl -> createTorlaBex: TorlaBex instance created successfully")
        // Callers only receive the ILDSpeed interface; the TorlaBex type stays inside this package.
        return TorlaBexProxy(torlaBex)
    }

    override fun releaseTorlaBex(speed: ILDSpeed) {
        // Release only logs; the wrapped instance is not stopped or freed here, and other ILDSpeed
        // types are ignored.
        if (speed is TorlaBexProxy) {
            LogUtil.d("TorlaBexFactoryImpl -> releaseTorlaBex")
        }
    }
}
