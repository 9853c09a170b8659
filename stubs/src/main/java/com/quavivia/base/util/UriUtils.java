/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UriUtils {
    private UriUtils() {
    }

    /** Pairs of key and value, in order; a null value becomes empty. */
    public static Map<String, String> buildParams(String[] keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }

    /** The base with the path pieces joined on, one slash between each. */
    public static Uri buildUri(Uri base, String[] pathPieces) {
        StringBuilder url = new StringBuilder(base.toString());
        for (String piece : pathPieces) {
            trimSlash(url);
            url.append('/').append(piece.startsWith("/") ? piece.substring(1) : piece);
        }
        return Uri.parse(url.toString());
    }

    private static void trimSlash(StringBuilder url) {
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
            url.setLength(url.length() - 1);
        }
    }
}
