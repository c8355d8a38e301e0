/*
 * Wraps the private SharedPreferences file "tickets" that the whole app uses for stored JSON
 * strings, numbers and flags. Writes through putString and putLong are visible to later reads
 * right away.
 */
package com.mivanix.tickets.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * The app's stored values, in the SharedPreferences file "tickets".
 */
public class AppPreferences {
    public static final long DEFAULT_SERVER_TIME = 0;
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences("tickets", Context.MODE_PRIVATE);
    }

    /**
     * The text font. The icon font is loaded by the callers themselves.
     */
    public static Typeface getTypeface(Context context) {
        // Always the platform default, whatever the context.
        return Typeface.DEFAULT;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public int getInt(String key, int def) {
        // As with SharedPreferences, reading a key stored with a different type throws
        // ClassCastException rather than returning def.
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so no
        // result or failure is reported here.
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
