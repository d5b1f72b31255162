/*
 * Keeps the default directory and the theme in static fields that updatePreferences refreshes. The
 * usage counter and the rated flag are read and written straight through the default
 * SharedPreferences on every call.
 */
package com.welderio.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welderio.R;

/**
 * The app's preferences, read from the default SharedPreferences by updatePreferences and served
 * statically. Before any Context exists the default directory is the external storage directory.
 */
public class Settings {

    public static final String PREF_DEFAULT_DIR = "default_dir";
    public static final String PREF_THEME = "theme";
    private static final String PREF_USAGE_COUNTER = "usage_counter";
    private static final String PREF_RATED = "rated";
    private static final String THEME_DARK = "dark";

    private static String defaultDir = externalStorageDir();
    private static int theme = R.style.AppTheme_Light;

    public static void updatePreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing or empty default_dir falls back to the external storage directory.
        defaultDir = prefs.getString(PREF_DEFAULT_DIR, "");
        if (defaultDir.isEmpty()) {
            defaultDir = externalStorageDir();
        }
        // Only the exact value "dark" picks the dark style; any other value, or none, gives the
        // light one.
        theme = THEME_DARK.equals(prefs.getString(PREF_THEME, "")) ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }

    public static String getDefaultDir() {
        return defaultDir;
    }

    /**
     * @return the style id of the chosen theme, for setTheme
     */
    public static int getDefaultTheme() {
        return theme;
    }

    public static void incUsageCounter(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read, add one, write: 0 becomes 1 on first use. apply updates the in-memory preferences
        // at once and writes to disk later, so getUsageCounter sees the new count right away.
        prefs.edit().putInt(PREF_USAGE_COUNTER, prefs.getInt(PREF_USAGE_COUNTER, 0) + 1).apply();
    }

    public static int getUsageCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_USAGE_COUNTER, 0);
    }

    public static boolean isRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_RATED, false);
    }

    public static void setRated(Context context) {
        // Once true, nothing here sets the flag back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_RATED, true).apply();
    }

    private static String externalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
