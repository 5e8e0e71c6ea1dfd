/*
 * Thin wrappers that store and read strings, ints, longs and booleans by key in one private
 * shared-preferences file, SpinnerPrefs. Every method opens that same file, so all keys share one
 * namespace across the app.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitario.baseapp.drawer.MainApplication;

public class PrefUtils {

    /**
     * Captured once when the class loads, so the application context must exist before PrefUtils
     * is first used; loadFromPrefsInt alone fetches the context on each call.
     */
    private static Context context = MainApplication.getAppContext();

    public static void saveToPrefs(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following load sees the new value.
        editor.apply();
    }

    public static String loadFromPrefs(String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    /**
     * The argument is boxed; passing null fails when it is unboxed for putInt.
     */
    public static void saveToPrefsInt(String key, Integer value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static Integer loadFromPrefsInt(String key, Integer defValue) {
        SharedPreferences settings = MainApplication.getAppContext().getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        return settings.getInt(key, defValue);
    }

    public static void saveToPrefsLong(String key, Long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static Long loadFromPrefsLong(String key, long defValue) {
        SharedPreferences settings = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        return settings.getLong(key, defValue);
    }

    public static void saveToPrefsBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static Boolean loadFromPrefsBoolean(String key, Boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE);
        // A null default is treated as false.
        return settings.getBoolean(key, defValue != null ? defValue : false);
    }

    /**
     * Writes the fixed key menu_start_index.
     */
    public static void saveStartMenuIndex(int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SpinnerPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("menu_start_index", value);
        editor.apply();
    }
}
