/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

public final class LDConst {
    public static final String DEFAULT_CHANNEL_NAME = "Game acceleration";
    public static final String DEFAULT_CHANNEL_DESC = "Shows while a game is accelerated";
    public static final String DEFAULT_NOTIFY_CONTENT_TITLE = "Accelerating";

    private LDConst() {
    }
}
