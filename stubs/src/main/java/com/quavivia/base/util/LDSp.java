/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The host's key-value store, over SharedPreferences. */
public final class LDSp {
    private final SharedPreferences preferences;

    private LDSp(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static LDSp getInstance(Context context) {
        return new LDSp(context.getSharedPreferences("quavivia_sdk", Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Empty when nothing is stored under the key. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
