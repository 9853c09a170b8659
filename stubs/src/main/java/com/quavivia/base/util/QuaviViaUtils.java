/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuaviViaUtils {
    private QuaviViaUtils() {
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /** The object at the index, or the fallback when there is none or it is not an object. */
    public static JSONObject getJSONObject(JSONArray array, int index, JSONObject fallback) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? fallback : value;
    }
}
