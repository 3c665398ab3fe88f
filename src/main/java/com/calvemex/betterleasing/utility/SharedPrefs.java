/*
 * Every read and write goes through one private file named by FILE, opened on each call. Writes
 * use apply(), which updates the in-memory values at once and saves to disk in the background. A
 * read right after a put therefore sees the new value, but a process kill before the save can lose
 * it.
 */
package com.calvemex.betterleasing.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file.
 */
public class SharedPrefs {
    private static final String FILE = "preferences";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // null when absent
    public static String getString(Context context, String key) {
        // Reading a key that was stored with another type throws ClassCastException; this holds
        // for every getter here.
        return prefs(context).getString(key, null);
    }

    // "" when absent
    public static String getStringOrEmpty(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    // -1 when absent (no id stored)
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, -1);
    }

    // 0 when absent (a position)
    public static int getIntOrZero(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    // false when absent
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    // true when absent ("nodata": nothing shown yet)
    public static boolean getBooleanOrTrue(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        // Removes every key, including Authorization, so the read-receipt services then send null
        // in place of the token.
        prefs(context).edit().clear().apply();
    }
}
