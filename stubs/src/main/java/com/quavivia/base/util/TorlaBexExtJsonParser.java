/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import com.quavivia.base.LDHttpProxyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the extension JSON that the engine reports when its HTTP proxy starts. */
public final class TorlaBexExtJsonParser {
    private TorlaBexExtJsonParser() {
    }

    /** Null when the text is not JSON or names no port. */
    public static LDHttpProxyInfo parseHttpProxyInfo(String extendsArgJson) {
        if (extendsArgJson == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extendsArgJson);
            if (!json.has("port")) {
                return null;
            }
            LDHttpProxyInfo info = new LDHttpProxyInfo();
            info.host = json.optString("host", "");
            info.port = json.getInt("port");
            info.authToken = json.optString("authToken", "");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
