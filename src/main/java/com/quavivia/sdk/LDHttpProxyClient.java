/*
 * Drives the TorlaBex HTTP proxy: startHttpProxy builds a TorlaBex instance on first use and
 * starts a proxy task on it, and stopHttpProxy stops that task and discards the instance. Both run
 * on LDThreadUtils.getSinglePool(), the only place the speed field is read or written, so starts
 * and stops are handled one after another in the order they were queued. The class is itself the
 * LogWriter and TaskCallback handed to the library. It turns task start, failure and stop
 * callbacks into QuaviViaListener calls posted through LDSdkUtils.runOnUiThread, skipped when no
 * listener was given.
 */
package com.quavivia.sdk;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaListener;
import com.quavivia.base.QuaviViaRegion;
import com.quavivia.base.LDHttpProxyInfo;
import com.quavivia.base.LDStartHttpProxyInfo;
import com.quavivia.base.i18n.LDSdkText;
import com.quavivia.base.util.LDSdkUtils;
import com.quavivia.base.util.LDSp;
import com.quavivia.base.util.TorlaBexExtJsonParser;
import com.quavivia.base.util.LDThreadUtils;
import com.quavivia.base.util.LogUtil;
import com.quavivia.sdk.obf.errortext.ErrorMessages;
import com.quavivia.sdk.obf.init.ConfigPostProcessor;
import com.quavivia.sdk.obf.init.LanguageConfigurator;
import com.torlabex.lib.HttpProxyStartConfig;
import com.torlabex.lib.InitConfig;
import com.torlabex.lib.TorlaBex;
import com.torlabex.lib.Lib;
import com.torlabex.lib.LogWriter;
import com.torlabex.lib.TaskCallback;

public class LDHttpProxyClient implements LogWriter, TaskCallback {

    private static final String TAG = "LDHttpProxyClient";
    private final QuaviViaListener mListener;
    /**
     * Reused by every start until stopHttpProxy clears it; if createSpeed returned null, the next
     * start tries to build it again.
     */
    private TorlaBex speed;

    public LDHttpProxyClient(QuaviViaListener listener) {
        this.mListener = listener;
    }

    @Override
    public void log(String level, String message) {
        LogUtil.d("LDHttpProxyClient [" + level + "] " + message);
    }

    @Override
    public void onStartSuccess(String taskId, String extendsArgJson) {
        // A failed parse still reports success, with an empty LDHttpProxyInfo, so the listener
        // never receives a null proxy info.
        LDHttpProxyInfo proxyInfo = TorlaBexExtJsonParser.parseHttpProxyInfo(extendsArgJson);
        if (proxyInfo == null) {
            LogUtil.w("LDHttpProxyClient onStartSuccess parse extendsArgJson failed, taskId=" + taskId + ", extendsArgJson=" + extendsArgJson);
            proxyInfo = new LDHttpProxyInfo();
        }
        postOnStartSuccess(proxyInfo);
    }

    @Override
    public void onStartFail(String taskId, int code, String message) {
        // A null or empty library message is replaced with a default text while the library's code
        // passes through unchanged; onStop does the same with its own default.
        final String finalMsg = (message == null || message.isEmpty()) ? ErrorMessages.proxyStartFailed() : message;
        postOnStartFailed(code, finalMsg);
    }

    @Override
    public void onStop(String taskId, int code, String message) {
        final String finalMsg = (message == null || message.isEmpty()) ? ErrorMessages.proxyStopped() : message;
        postOnStop(code, finalMsg);
    }

    private void postOnStartSuccess(final LDHttpProxyInfo httpProxyInfo) {
        LDSdkUtils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onHttpProxyStartSuccess(httpProxyInfo);
            }
        });
    }

    private void postOnStartFailed(final int code, final String message) {
        LDSdkUtils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onHttpProxyStartFailed(code, message);
            }
        });
    }

    private void postOnStop(final int code, final String message) {
        LDSdkUtils.runOnUiThread(() -> {
            if (mListener != null) {
                mListener.onHttpProxyStop(code, message);
            }
        });
    }

    /**
     * Returns null rather than throwing when a setup step fails before newInstanceV2 returns, and
     * startHttpProxy reports that null as code 10003.
     */
    private TorlaBex createSpeed(String deviceId) {
        TorlaBex instance = null;
        try {
            String stderrLogFileName = QuaviVia.getStderrLogPath();
            if (stderrLogFileName != null && !stderrLogFileName.isEmpty()) {
                try {
                    // A failed stderr redirect is only printed, so instance creation still goes
                    // ahead.
                    Lib.redirectStderr(stderrLogFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            InitConfig config = new InitConfig();
            config.setCacheDir(QuaviVia.getApp().getCacheDir().getAbsolutePath());
            config.setBizServerHost(QuaviVia.getSpeedHost());
            config.setChannelId(QuaviVia.getChannelIdAsInt());

            // 在创建 SDK 实例之前写入当前语言编码
            LanguageConfigurator.init(config, LDSdkText.currentLanguage().getCode());

            // A null or empty device id leaves the config's device id untouched.
            if (deviceId != null && !deviceId.isEmpty()) {
                config.setDeviceId(deviceId);
            }

            // InitConfig 构造后、newInstanceV2 前执行配置后处理
            ConfigPostProcessor.init(config);

            // 海外区域使用 DNS 组 1，其余为 0
            int dnsGroup = (QuaviVia.getRegion() == QuaviViaRegion.OVERSEA) ? Lib.DNSGroupOversea : Lib.DNSGroupDomestic;
            Lib.setDNSGroup(dnsGroup);

            // Once assigned, the instance is returned even if setLogLevel, getLogFileName or
            // saving the log path throws afterwards.
            instance = Lib.newInstanceV2(this, config);
            instance.setLogLevel("debug");

            // 保存 SDK 日志路径
            String traceLogPath = instance.getLogFileName();
            LDSp.getInstance(QuaviVia.getApp()).put("ld_sdk_log_path", traceLogPath);
        } catch (Exception e) {
            LogUtil.e("LDHttpProxyClient createSpeed error: " + e.getMessage());
            e.printStackTrace();
        }

        return instance;
    }

    public void startHttpProxy(LDStartHttpProxyInfo startHttpProxyInfo) {
        // HTTP 代理链路包含 Speed 初始化和启动任务，整体放到单线程后台池执行。
        LDThreadUtils.getSinglePool().execute(() -> {
            try {
                if (speed == null) {
                    speed = createSpeed(startHttpProxyInfo.deviceId);
                }
                if (speed == null) {
                    postOnStartFailed(10003, ErrorMessages.proxyInitFailed());
                    return;
                }

                HttpProxyStartConfig cfg = new HttpProxyStartConfig();
                cfg.setGameId(startHttpProxyInfo.gameId);
                cfg.setPackageId(startHttpProxyInfo.packageId);
                cfg.setRegionId(startHttpProxyInfo.regionId);
                cfg.setRegionCode(startHttpProxyInfo.regionCode);

                // Credentials are applied on every start, including when the instance is reused
                // from an earlier start.
                speed.setUidAndToken(startHttpProxyInfo.userId, startHttpProxyInfo.userToken);

                speed.startHttpProxyV2(cfg, this);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, such as one from a null startHttpProxyInfo, is reported as
                // code 10030 with the exception message.
                postOnStartFailed(10030, e.getMessage());
            }
        });
    }

    public void stopHttpProxy() {
        // Runs on the same single pool as the start, so a stop that follows a start finds the
        // instance that start created. Stop is reported with code 0 only when an instance existed.
        LDThreadUtils.getSinglePool().execute(() -> {
            if (speed != null) {
                speed.stopHttpProxyV2();
                // Clearing the field makes the next start build a new instance through
                // createSpeed.
                speed = null;
                postOnStop(0, ErrorMessages.proxyStopped());
            }
        });
    }
}
