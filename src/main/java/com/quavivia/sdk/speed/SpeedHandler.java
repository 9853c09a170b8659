/*
 * Drives acceleration from the SDK side without touching the core directly. prepareVpnService
 * validates the request, finds the top activity and gets VPN permission through the system dialog
 * when needed. startService then packs the request into an Intent for LDVpnService, binds the
 * listener and starts the service. Token refresh and stop are sent to the service as
 * package-scoped broadcasts. Time tracking is delegated to the AccTimeTracker singleton.
 */
package com.quavivia.sdk.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.LDVpnService;
import com.quavivia.base.adapter.QuaviViaAdapterError;
import com.quavivia.base.adapter.listener.LDAccelerateAdapterListener;
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters;
import com.quavivia.base.result.ListenActivityProviders;
import com.quavivia.base.util.QuaviViaLogSummary;
import com.quavivia.base.util.LDNumberUtils;
import com.quavivia.base.util.LDUtil;
import com.quavivia.base.util.LogUtil;

import com.quavivia.sdk.obf.appscan.ForegroundServiceHelper;

/**
 * SDK thin-wrapper over {@link com.quavivia.base.LDVpnService}.
 * <p>
 * SDK 侧不直接持有加速内核（{@code TorlaBex}），而是通过 Intent 与广播把用户参数
 * 投递给 {@code LDVpnService}。
 */
public class SpeedHandler {

    private final Context context;

    public SpeedHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the request is acceptable: a missing or empty regionId passes, a numeric
     * one passes, and one such as "abc" yields paramInvalid.
     */
    private QuaviViaAdapterError validateParams(QuaviViaAdapterRequestParameters requestParameters) {
        final String regionId = requestParameters.getRegionId();
        if (!TextUtils.isEmpty(regionId) && LDNumberUtils.parseIntOrNull(regionId) == null) {
            return QuaviViaAdapterError.paramInvalid(regionId);
        }
        return null;
    }

    /**
     * 准备拉起 VPN 隧道。需要前台 {@link FragmentActivity} 来发起系统 VPN 权限
     * 弹窗，通过 {@link ListenActivityProviders#listenActivityResult(FragmentActivity)}
     * 注册回调拿到用户授权结果，再决定是否调用
     * {@link #startService(QuaviViaAdapterRequestParameters, LDAccelerateAdapterListener)}。
     */
    public void prepareVpnService(QuaviViaAdapterRequestParameters requestParameters,
                                  LDAccelerateAdapterListener adapterListener) {
        // Each early exit below reports exactly one onAccFailed with a distinct error and never
        // starts the service.
        QuaviViaAdapterError error = validateParams(requestParameters);
        if (error != null) {
            LogUtil.e("TorlaBexHandler-> prepareVpnService : invalid start param, request = "
                    + QuaviViaLogSummary.summarizeRequestParams(requestParameters));
            adapterListener.onAccFailed(QuaviViaNetwork.LD, error);
            return;
        }

        final Activity topActivity = LDUtil.getTopActivity();
        if (topActivity == null) {
            LogUtil.e("TorlaBexHandler-> prepareVpnService : top activity is null, request = "
                    + QuaviViaLogSummary.summarizeRequestParams(requestParameters));
            adapterListener.onAccFailed(QuaviViaNetwork.LD, QuaviViaAdapterError.TOP_ACTIVITY_NULL);
            return;
        }

        // A plain Activity is rejected because listening for the permission result requires a
        // FragmentActivity.
        if (!(topActivity instanceof FragmentActivity)) {
            LogUtil.e("TorlaBexHandler-> prepareVpnService : top activity is not FragmentActivity, activity = "
                    + topActivity.getClass().getName());
            adapterListener.onAccFailed(QuaviViaNetwork.LD, QuaviViaAdapterError.TOP_ACTIVITY_NOT_FRAGMENT);
            return;
        }

        // VpnService.prepare returns null when this app already holds VPN consent, so the service
        // starts at once without a dialog.
        final Intent prepare = VpnService.prepare(topActivity);
        if (prepare == null) {
            LogUtil.d("TorlaBexHandler-> prepareVpnService : vpn already authorized, request = "
                    + QuaviViaLogSummary.summarizeRequestParams(requestParameters));
            startService(requestParameters, adapterListener);
            return;
        }

        LogUtil.d("TorlaBexHandler-> prepareVpnService : requesting vpn permission, activity = "
                + topActivity.getClass().getName());
        // startService runs only when the user grants permission; any other result code, including
        // cancel, reports NO_VPN_PERMISSION.
        ListenActivityProviders.listenActivityResult((FragmentActivity) topActivity)
                .startActivity(prepare, 0, (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        LogUtil.d("TorlaBexHandler-> prepareVpnService : vpn permission granted");
                        startService(requestParameters, adapterListener);
                    } else {
                        LogUtil.w("TorlaBexHandler-> prepareVpnService : 用户未授权 VPN 权限, request = "
                                + QuaviViaLogSummary.summarizeRequestParams(requestParameters));
                        adapterListener.onAccFailed(QuaviViaNetwork.LD, QuaviViaAdapterError.NO_VPN_PERMISSION);
                    }
                });
    }

    /**
     * 刷新服务里当前绑定的 token / userId。
     * <p>
     * 通过 {@code com.ld.acc.event.SERVICE_REFRESH_TOKEN} 广播送达服务。
     */
    public void refreshUidAndToken(String userId, String authToken) {
        LogUtil.d("TorlaBexHandler-> refreshUidAndToken, uid=" + userId);
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent("com.ld.acc.event.SERVICE_REFRESH_TOKEN").setPackage(context.getPackageName());
        intent.putExtra("userId", userId);
        intent.putExtra("authToken", authToken);
        context.sendBroadcast(intent);
    }

    /**
     * 下发“停止加速”广播，通知服务关闭加速。
     */
    public boolean stopAcc() {
        LogUtil.d("TorlaBexHandler-> stopAcc");
        context.sendBroadcast(new Intent("com.ld.acc.event.SERVICE_CLOSE").setPackage(context.getPackageName()));
        // Returns true once the broadcast is sent, whether or not the service is running to
        // receive it.
        return true;
    }

    /**
     * 拉起 {@link LDVpnService}，并把加速相关参数通过 Intent 透传。
     * 在 {@link #prepareVpnService(QuaviViaAdapterRequestParameters, LDAccelerateAdapterListener)}
     * 确认 VPN 授权完成后调用。
     */
    public void startService(QuaviViaAdapterRequestParameters requestParameters,
                             LDAccelerateAdapterListener adapterListener) {
        LogUtil.i("TorlaBexHandler-> startService : request = "
                + QuaviViaLogSummary.summarizeRequestParams(requestParameters));

        final Intent intent = new Intent(context, LDVpnService.class);
        // gameId is added only when present, so SpeedClient's hasExtra check reads its absence as
        // null rather than 0.
        if (requestParameters.getGameId() != null) {
            intent.putExtra("gameId", requestParameters.getGameId());
        }
        // Unlike gameId, these extras are added even when null, and the service reads a null back
        // the same as a missing extra.
        intent.putExtra("regionId", requestParameters.getRegionId());
        intent.putExtra("authToken", requestParameters.getAuthToken());
        intent.putExtra("userId", requestParameters.getUserId());
        intent.putExtra("gameName", requestParameters.getGameName());
        intent.putExtra("gamePackage", requestParameters.getGamePackage());
        intent.putExtra("accelId", requestParameters.getAccelId());
        intent.putExtra("deviceId", requestParameters.getDeviceId());
        intent.putExtra("autoDualChannel", requestParameters.isAutoDualChannel());

        // Notification icon resource IDs are forwarded as plain ints; -1 means "not set".
        final Integer notifySmallIcon = requestParameters.getNotifySmallIcon();
        final Integer notifyLargeIcon = requestParameters.getNotifyLargeIcon();
        intent.putExtra("notifySmallIcon", notifySmallIcon != null ? notifySmallIcon : -1);
        intent.putExtra("notifyLargeIcon", notifyLargeIcon != null ? notifyLargeIcon : -1);

        // These two optional extras are left out entirely when unset, so the service can tell "not
        // given" apart from a value.
        final Long traceTargetsDelayMillis = requestParameters.getTraceTargetsDelayMillis();
        if (traceTargetsDelayMillis != null) {
            intent.putExtra("traceTargetsDelayMillis", traceTargetsDelayMillis);
        }
        final Boolean googlePlayBoost = requestParameters.getGooglePlayBoost();
        if (googlePlayBoost != null) {
            intent.putExtra("googlePlayBoost", googlePlayBoost);
        }

        // The listener is bound before the service starts, so results from the service and
        // AccTimeTracker ticks reach it from the first callback.
        LDVpnService.bindAccListener(adapterListener);
        ForegroundServiceHelper.startServiceCompat(context, intent);
    }

    /**
     * 空实现，返回 true。
     */
    public boolean startPingTask() {
        // Does nothing beyond logging; it always reports success.
        LogUtil.d("TorlaBexHandler-> startPingTask : no need impl");
        return true;
    }

    public void stopPingTask() {
        LogUtil.d("TorlaBexHandler-> stopPingTask : no need impl");
    }

    /**
     * 启动 VPN 会话耗时跟踪。
     */
    public boolean startTimeTracker() {
        // If the tracker is already running, it ignores this call and keeps counting, but success
        // is still reported.
        AccTimeTracker.getInstance().start();
        return true;
    }

    /**
     * 停止 VPN 会话耗时跟踪。
     */
    public void stopTimeTracker() {
        // Also sends the listener a final zero report if the tracker was running.
        AccTimeTracker.getInstance().stop();
    }

    /**
     * 空实现，返回 true。
     */
    public boolean deleteUserInfo() {
        // Does nothing beyond logging; it always reports success.
        LogUtil.d("TorlaBexHandler-> deleteUserInfo : no need impl");
        return true;
    }

    /**
     * 解除 {@link LDVpnService} 上绑定的加速监听。
     */
    public void unbindListener() {
        // After this call, AccTimeTracker ticks and service results have no listener to report to.
        LDVpnService.unBindAccListener();
    }

}
