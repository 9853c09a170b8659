/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import android.app.Notification;
import android.content.Context;

import com.quavivia.base.game.Game;
import com.quavivia.base.internal.LDCallback;
import com.quavivia.base.internal.OnInitListener;

import java.util.ArrayList;

/** The calls the host makes on the patch's SDK handler. */
public interface ISdkHandler {
    void init(Context context, long initStartTime, QuaviViaSetting setting, QuaviViaConfig config, OnInitListener listener);

    void unInit();

    void bindAccListener(QuaviViaListener listener);

    void unBindAccListener(QuaviViaListener listener);

    void startAcc(LDStartAccInfo info);

    void startAcc(QuaviViaNetwork network, LDStartAccInfo info);

    boolean stopAcc(String reason);

    void refreshUidAndToken(String uid, String token);

    boolean startPingTask();

    void stopPingTask();

    boolean startTimingTask();

    void stopTimingTask();

    void deleteUserInfo();

    void startHttpProxy(LDStartHttpProxyInfo info);

    void stopHttpProxy();

    void getLocalSupportGameList(LDCallback<ArrayList<Game>> callback);

    void getGameAllArea(String gamePackageId, LDCallback<Game> callback);

    void queryAccEligibility(String userId, String authToken, LDCallback<QuaviViaEligibilityResult> callback);

    String getSdkLogPath();

    String getSelfSdkBuildInfo();

    void setCustomNotificationInfo(Notification notification, LDNotificationConfig config);
}
