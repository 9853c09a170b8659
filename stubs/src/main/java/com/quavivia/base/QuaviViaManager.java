/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base;

import android.app.Activity;

/** Keeps the host's bridge activity, from which intents can be started. */
public final class QuaviViaManager {
    private static final QuaviViaManager INSTANCE = new QuaviViaManager();
    private Activity bridgeActivity;

    private QuaviViaManager() {
    }

    public static QuaviViaManager getInstance() {
        return INSTANCE;
    }

    public void setBridgeActivity(Activity activity) {
        bridgeActivity = activity;
    }

    public Activity getBridgeActivity() {
        return bridgeActivity;
    }
}
