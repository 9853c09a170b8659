/*
 * Wraps one TorlaBex acceleration instance for the service. startAcc reads the session parameters
 * from the service Intent, creates the instance lazily through initSpeed, pushes the network
 * snapshot and credentials, then builds a BoostTaskConfig and starts the boost.
 * updateNetworkState, setUidAndToken and getTraceTargets do nothing or return a default while no
 * instance exists. stop() discards the instance, so the next startAcc builds a new one with fresh
 * configuration.
 */
package com.quavivia.sdk.speed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quavivia.base.QuaviVia;
import com.quavivia.base.QuaviViaRegion;
import com.quavivia.base.i18n.LDSdkText;
import com.quavivia.base.util.QuaviViaLogSummary;
import com.quavivia.base.util.LDNumberUtils;
import com.quavivia.base.util.LDSp;
import com.quavivia.base.util.LogUtil;
import com.torlabex.lib.AndroidAdapter;
import com.torlabex.lib.BoostCallback;
import com.torlabex.lib.BoostTaskConfig;
import com.torlabex.lib.InitConfig;
import com.torlabex.lib.TorlaBex;
import com.torlabex.lib.Lib;
import com.torlabex.lib.LogWriter;

import com.quavivia.sdk.obf.errortext.ErrorMessages;
import com.quavivia.sdk.obf.init.ConfigPostProcessor;
import com.quavivia.sdk.obf.init.LanguageConfigurator;

/**
 * SDK thin-wrapper over the {@link TorlaBex} library instance.
 */
public class SpeedClient {
    private final Context context;
    private final LogWriter logWriter;
    private final AndroidAdapter adapter;
    private final BoostCallback callback;

    /**
     * Null until initSpeed runs and set back to null by stop(); every public method checks it
     * before use.
     */
    private TorlaBex speed;

    public SpeedClient(Context context, LogWriter logWriter, AndroidAdapter adapter, BoostCallback callback) {
        this.context = context;
        this.logWriter = logWriter;
        this.adapter = adapter;
        this.callback = callback;
    }

    private void initSpeed(String deviceId, boolean enableMultipath) throws Exception {
        // Repeat calls reuse the existing instance, so a deviceId or multipath flag passed later
        // is ignored until stop() clears it.
        if (speed != null) {
            return;
        }
        final String stderrLogPath = QuaviVia.getStderrLogPath();
        if (stderrLogPath != null && !stderrLogPath.isEmpty()) {
            try {
                // A failed redirect is only printed, so initialisation continues without stderr
                // capture.
                Lib.redirectStderr(stderrLogPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final InitConfig config = new InitConfig();
        config.setCacheDir(context.getCacheDir().getAbsolutePath());
        config.setBizServerHost(QuaviVia.getSpeedHost());
        config.setChannelId(QuaviVia.getChannelIdAsInt());
        LanguageConfigurator.init(config, LDSdkText.currentLanguage().getCode());
        // An empty or missing device id leaves the config's own default in place.
        if (deviceId != null && !deviceId.isEmpty()) {
            config.setDeviceId(deviceId);
        }
        config.setEnableMultipath(enableMultipath);
        ConfigPostProcessor.init(config);
        // The DNS group is chosen by the SDK region: OVERSEA selects the overseas group, and any
        // other region selects the domestic one.
        Lib.setDNSGroup(QuaviVia.getRegion() == QuaviViaRegion.OVERSEA ? Lib.DNSGroupOversea : Lib.DNSGroupDomestic);

        speed = Lib.newInstanceV2(logWriter, config);
        speed.setLogLevel("debug");
        // Stores the core's log file name under "ld_sdk_log_path" so it can be read back from
        // preferences later.
        LDSp.getInstance(context).put("ld_sdk_log_path", speed.getLogFileName());
    }

    public void stop() throws Exception {
        if (speed != null) {
            speed.stopBoost();
            speed = null;
        }
    }

    public void startAcc(Intent intent,
                         MultiPathNetworkState initialMultiPathNetworkState) throws Exception {
        if (intent == null) {
            LogUtil.e("TorlaBexClient-> startAcc fail: intent is null");
            throw new Exception(ErrorMessages.startAccIntentNull());
        }
        final String userId = intent.getStringExtra("userId");
        final String authToken = intent.getStringExtra("authToken");
        // A boxed Long tells "no gameId extra" (null) apart from an explicit 0, and neither case
        // is sent to the core as a game id.
        final Long gameId = intent.hasExtra("gameId")
                ? intent.getLongExtra("gameId", 0L)
                : null;
        final String gamePackage = intent.getStringExtra("gamePackage");
        final String regionId = intent.getStringExtra("regionId");
        final String accelId = intent.getStringExtra("accelId");
        final String deviceId = intent.getStringExtra("deviceId");
        final boolean autoDualChannel = intent.getBooleanExtra("autoDualChannel", false);
        LogUtil.i("TorlaBexClient-> startAcc : " + QuaviViaLogSummary.summarizeServiceIntent(intent));

        // initSpeed must run first, because updateNetworkState and the setUidAndToken call below
        // both use the instance it creates.
        initSpeed(deviceId, autoDualChannel);
        // With dual-channel off, the core receives EMPTY instead of the caller's snapshot.
        updateNetworkState(autoDualChannel ? initialMultiPathNetworkState : MultiPathNetworkState.EMPTY);
        speed.setUidAndToken(userId, authToken);

        final BoostTaskConfig taskConfig = new BoostTaskConfig();
        taskConfig.setTaskId(accelId);
        // A positive gameId takes precedence and the package is then ignored. Math.toIntExact
        // throws ArithmeticException above the int range, and that exception leaves startAcc.
        if (gameId != null && gameId > 0) {
            taskConfig.setGameId(Math.toIntExact(gameId));
        } else if (!TextUtils.isEmpty(gamePackage)) {
            taskConfig.setPackageId(gamePackage);
        }
        // For example, "12" sets region 12 and "abc" is logged and left unset, while null or "" is
        // skipped silently.
        final Integer parsedRegionId = LDNumberUtils.parseIntOrNull(regionId);
        if (parsedRegionId != null) {
            taskConfig.setRegionId(parsedRegionId);
        } else if (!TextUtils.isEmpty(regionId)) {
            LogUtil.e("TorlaBexClient-> startAcc ignore invalid regionId: " + regionId);
        }

        speed.startBoost(taskConfig, adapter, callback);
    }

    /**
     * Unlike startAcc, failures here are only logged, so callers need not handle exceptions.
     */
    public void updateNetworkState(MultiPathNetworkState multiPathNetworkState) {
        if (speed == null || multiPathNetworkState == null) {
            return;
        }
        try {
            speed.updateNetworkState(
                    multiPathNetworkState.isWifiAvailable(),
                    multiPathNetworkState.isCellularAvailable(),
                    multiPathNetworkState.getWifiEpoch(),
                    multiPathNetworkState.getCellularEpoch()
            );
        } catch (Exception e) {
            LogUtil.e("TorlaBexClient-> updateNetworkState failed: " + e.getMessage());
        }
    }

    /**
     * Calls made before startAcc are dropped with a log entry, not queued.
     */
    public void setUidAndToken(String userId, String authToken) {
        if (speed == null) {
            LogUtil.e("TorlaBexClient-> setUidAndToken ignored: speed is null (not started)");
            return;
        }
        try {
            speed.setUidAndToken(userId, authToken);
        } catch (Exception e) {
            LogUtil.e("TorlaBexClient-> setUidAndToken failed: " + e.getMessage());
        }
    }

    /**
     * Returns "" when no instance exists.
     */
    public String getTraceTargets() {
        if (speed == null) {
            return "";
        }
        return speed.getTraceTargets();
    }
}
