/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public final class LDUsageAccessHelper {
    private LDUsageAccessHelper() {
    }

    /** Whether the user granted this app usage access. */
    public static boolean hasUsageAccessGrant(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
