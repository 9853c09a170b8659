/*
 * Decides the Play Store's foreground state from usage snapshots taken up to the injected clock's
 * current time. The package with the newest last-used time is treated as the one in front.
 * resolveForegroundState runs the environment query and the pure foregroundStateOf inside a
 * catch-all, so any thrown error is logged and reported as UNKNOWN.
 */
package com.quavivia.sdk.obf.foreground

import com.quavivia.base.util.LogUtil

/** 根据最近使用记录判定 Play Store 的前台状态；任何失败都归为 UNKNOWN。 */
class ForegroundResolver(
    private val environment: UsageEnvironment,
    private val clockMs: () -> Long = System::currentTimeMillis,
) {

    fun resolveForegroundState(): ForegroundState {
        return try {
            val snapshots = environment.queryUsageSnapshots(clockMs())
            // query 空结果 → UNKNOWN，由调用方决策。
            foregroundStateOf(snapshots, GOOGLE_PLAY_PACKAGE)
        } catch (e: Throwable) {
            LogUtil.w(TAG, "resolveForegroundState failed, error=${e.javaClass.simpleName}: ${e.message}")
            ForegroundState.UNKNOWN
        }
    }

    companion object {
        private const val TAG = "GooglePlayBoost"
        private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"

        @JvmStatic
        fun foregroundStateOf(
            snapshots: List<AppUsageSnapshot>,
            playStorePackage: String,
        ): ForegroundState {
            if (snapshots.isEmpty()) return ForegroundState.UNKNOWN
            val latest = snapshots.maxByOrNull { it.lastTimeUsedMs } ?: return ForegroundState.UNKNOWN
            // A newest time of zero or less means no real usage was recorded, so there is no
            // guess. For example, a single snapshot at 0 gives UNKNOWN rather than BACKGROUND.
            if (latest.lastTimeUsedMs <= 0L) return ForegroundState.UNKNOWN
            return if (latest.packageName == playStorePackage) {
                ForegroundState.FOREGROUND
            } else {
                ForegroundState.BACKGROUND
            }
        }
    }
}
