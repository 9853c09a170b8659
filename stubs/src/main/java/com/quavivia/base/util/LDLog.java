/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.util.Log;

public final class LDLog {
    private LDLog() {
    }

    public static void e(String msg) {
        Log.e("LDLog", String.valueOf(msg));
    }
}
