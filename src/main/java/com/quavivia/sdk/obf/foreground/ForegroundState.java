package com.quavivia.sdk.obf.foreground;

/**
 * UNKNOWN is for cases where neither foreground nor background can be decided.
 */
public enum ForegroundState {

    // 前台
    FOREGROUND,

    // 后台
    BACKGROUND,

    // 不明确
    UNKNOWN,
}
