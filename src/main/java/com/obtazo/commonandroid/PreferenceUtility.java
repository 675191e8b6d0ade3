package com.obtazo.commonandroid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the library's shared preferences. init must be called once at the program's
 * start, before any getter or commit.
 */
public class PreferenceUtility {

    private static final String PREF_NAME = "com.obtazo.commonandroid.prefs_common";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        if (sContext == null) {
            throw new IllegalStateException("PreferenceUtility.init was not called");
        }
        return sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static boolean commitLong(String key, long value) {
        return getPreferences().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static boolean commitBoolean(String key, boolean value) {
        return getPreferences().edit().putBoolean(key, value).commit();
    }
}
