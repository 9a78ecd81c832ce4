/*
 * Thin static wrappers over a SharedPreferences instance supplied by the caller. The getters
 * return the stored value or the given default, and each setter writes one key through its own
 * editor.
 */
package com.fensavio.app.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences convenience methods
 *
 */
public class Prefs {

    public static boolean getBoolean(final SharedPreferences prefs,
                                     final String name,
                                     final boolean defaultValue) {
        // Reading a key that was stored with a different type throws ClassCastException from
        // SharedPreferences.
        return prefs.getBoolean(name, defaultValue);
    }

    public static void setBoolean(final SharedPreferences prefs,
                                  final String name,
                                  final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before the disk write finishes.
        editor.apply();
    }

    public static String getString(final SharedPreferences prefs,
                                   final String name,
                                   final String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    public static void setString(final SharedPreferences prefs,
                                 final String name,
                                 final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.apply();
    }
}
