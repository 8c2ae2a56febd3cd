/*
 * Both methods open the same private preferences file on every call. setParam uses apply, so
 * getParam sees the value at once while the disk write happens later.
 */
package com.ralrolix.goodboy.utils;

import android.content.Context;

/**
 * Keeps small values (the stored login) in the app's shared preferences.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getParam(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
