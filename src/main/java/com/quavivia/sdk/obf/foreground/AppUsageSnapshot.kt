package com.quavivia.sdk.obf.foreground

/** 一条 UsageStats 快照，只保留判定所需的包名与最近使用时刻。 */
data class AppUsageSnapshot(
    val packageName: String,
    val lastTimeUsedMs: Long,
)
