/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.content.Intent;

import com.quavivia.base.LDStartAccInfo;
import com.quavivia.base.adapter.parameters.QuaviViaAdapterRequestParameters;

/** One-line summaries of start requests for the log; tokens are never written out. */
public final class QuaviViaLogSummary {
    private QuaviViaLogSummary() {
    }

    private static String tokenState(String token) {
        return token == null || token.isEmpty() ? "none" : "set";
    }

    public static String summarizeStartInfo(LDStartAccInfo info) {
        if (info == null) {
            return "null";
        }
        return "{game=" + info.gamePackage + ", region=" + info.regionId + ", uid=" + info.userId
                + ", token=" + tokenState(info.authToken) + ", dualChannel=" + info.autoDualChannel + '}';
    }

    public static String summarizeRequestParams(QuaviViaAdapterRequestParameters params) {
        if (params == null) {
            return "null";
        }
        return "{game=" + params.getGamePackage() + ", region=" + params.getRegionId() + ", uid=" + params.getUserId()
                + ", token=" + tokenState(params.getAuthToken()) + ", dualChannel=" + params.isAutoDualChannel() + '}';
    }

    public static String summarizeServiceIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }
        return "{game=" + intent.getStringExtra("gamePackage") + ", region=" + intent.getStringExtra("regionId")
                + ", uid=" + intent.getStringExtra("userId") + ", token=" + tokenState(intent.getStringExtra("authToken"))
                + ", dualChannel=" + intent.getBooleanExtra("autoDualChannel", false) + '}';
    }
}
