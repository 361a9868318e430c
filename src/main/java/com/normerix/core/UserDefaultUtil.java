/*
 * Reads and writes string values in one private SharedPreferences file, which is opened afresh on
 * each call.
 */
package com.normerix.core;

import android.content.Context;

/**
 * Strings kept in the app's "user_default" preferences, where DeviceUtils.getAstId keeps its id.
 */
public final class UserDefaultUtil {
    private static final String PREFS_FILE = "user_default";

    private UserDefaultUtil() {
    }

    public static String getString(String key, String defaultValue, Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setString(String key, String value, Context context) {
        // commit writes synchronously, so the value is on disk when setString returns, and the
        // calling thread blocks meanwhile.
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
