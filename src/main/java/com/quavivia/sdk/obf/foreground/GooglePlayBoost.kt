/*
 * Holds the on/off state for Play Store boost and answers the native isPlayStoreFront query. start
 * and allowed-apps changes both go through activate. activate looks up the Play Store UID and,
 * when opt-in holds and the Play Store is installed, records that UID in the state tracker. A
 * missing usage-access grant does not block activation; it only sets the degraded flag.
 * isPlayStoreFront returns false only when the resolver reports BACKGROUND. reset clears both the
 * flag and the tracker, and start calls it first, so each start re-evaluates from scratch.
 */
package com.quavivia.sdk.obf.foreground

import android.content.Context
import com.quavivia.base.util.LogUtil

/**
 * Google Play Background Boost 可独立开关。
 * allowedApps 含 Play Store 时激活，之后由 native 调用 isPlayStoreFront 获取判定结果。
 * 激活后本类只维护状态；usage access 未授予时 isPlayStoreFront 内部做 fail-closed。
 */
class GooglePlayBoost(
    private val environment: UsageEnvironment,
    private val state: BoostStateTracker = BoostStateTracker(),
    private val foregroundResolver: ForegroundResolver = ForegroundResolver(environment),
) {

    /** 生产入口：用注入点收敛使用统计与 PackageManager。 */
    constructor(context: Context) : this(UsageStatsEnvironment(context))

    /** Boost 是否已激活。 */
    val isBoostActive: Boolean
        get() = state.isActive

    /** usage access 未授予时，下一次 isPlayStoreFront 会 fail-closed，此为可观测标记。 */
    var isUsageAccessDegraded: Boolean = false
        /**
         * Set by activate or isPlayStoreFront; only reset clears it.
         */
        private set

    fun start(optIn: Boolean) {
        // Clearing first matters because activate returns early while the tracker is active.
        // Without it, a second start would keep the previous UID and skip the opt-in check.
        reset()
        activate(optIn, "start request")
    }

    fun reset() {
        isUsageAccessDegraded = false
        state.clear()
    }

    fun onAllowedAppsChanged(allowedApps: String?) {
        if (BoostRules.containsPlayStore(allowedApps)) {
            // An allow list that names the Play Store counts as opt-in. A list without it leaves
            // an already active boost untouched rather than deactivating it.
            activate(optIn = true, trigger = "vpn allowedApps")
        }
    }

    private fun activate(optIn: Boolean, trigger: String) {
        if (state.isActive) return

        val playStoreUid = environment.getPackageUid(GOOGLE_PLAY_PACKAGE)
        // getPackageUid reports both a missing package and lookup errors as UID_NOT_INSTALLED, so
        // either case leaves boost inactive.
        val installed = playStoreUid != BoostRules.UID_NOT_INSTALLED
        val active = BoostRules.shouldBoost(optIn, installed)
        if (!active) {
            LogUtil.i(TAG, "Google Play Background Boost inactive, optIn=$optIn, playStoreInstalled=$installed, trigger=$trigger")
            return
        }

        state.markPlayStoreUid(playStoreUid)
        if (!environment.hasUsageAccess()) {
            isUsageAccessDegraded = true
            LogUtil.w(TAG, "Google Play Background Boost degraded: usage access missing, isPlayStoreFront will fail closed")
        }
        LogUtil.i(TAG, "Google Play Background Boost active, trigger=$trigger, native will call isPlayStoreFront on Play Store traffic")
    }

    /**
     * 由 native 在 Play Store 流量上调用：返回 false 表示 Play Store 已转后台；
     * 前台、无法判定、未激活或缺少 usage access 时均返回 true（fail-closed）。
     */
    fun isPlayStoreFront(): Boolean {
        if (!state.isActive) {
            LogUtil.w(TAG, "isPlayStoreFront fail-closed: boost inactive")
            return true
        }
        // The grant is re-checked on every call instead of relying on the flag set during
        // activation.
        if (!environment.hasUsageAccess()) {
            isUsageAccessDegraded = true
            LogUtil.w(TAG, "isPlayStoreFront fail-closed: usage access missing")
            return true
        }
        val foregroundState = foregroundResolver.resolveForegroundState()
        // Both UNKNOWN and FOREGROUND map to true, so only a definite BACKGROUND result returns
        // false.
        val front = foregroundState != ForegroundState.BACKGROUND
        LogUtil.i(TAG, "isPlayStoreFront=$front, foregroundState=$foregroundState")
        return front
    }

    companion object {
        private const val TAG = "GooglePlayBoost"
        private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
    }
}
