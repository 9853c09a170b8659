/*
 * Turns an eligibility reply into an AccEligibilityResult, or into null when the reply is missing
 * or a success reply lacks the required data.
 */
package com.quavivia.sdk.network.internal;

import org.json.JSONException;
import org.json.JSONObject;

final class EligibilityParser extends JsonDataParser<AccEligibilityResult> {
    AccEligibilityResult parseResult(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        // A missing code reads as -1. Any code other than 200 gives a not-eligible result that
        // keeps the code and msg, and data is not read.
        int code = json.optInt("code", -1);
        String message = json.optString("msg", "");
        if (code != 200) {
            return new AccEligibilityResult(code, false, "", 0L, message);
        }

        JSONObject data = json.optJSONObject("data");
        // All three keys must be present. Their values are then read loosely, so a value of the
        // wrong type falls back to its default.
        if (data == null || !data.has("canAccelerate") || !data.has("accelerateDeadline") || !data.has("remainingSeconds")) {
            return null;
        }
        return new AccEligibilityResult(
                code,
                data.optBoolean("canAccelerate", false),
                data.optString("accelerateDeadline", ""),
                data.optLong("remainingSeconds", 0L),
                message);
    }

    @Override
    AccEligibilityResult parseJson(JSONObject json) throws JSONException {
        return parseResult(json);
    }
}
