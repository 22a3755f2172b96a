/*
 * Reads and writes string values in one private SharedPreferences file named basezkkj_prefs,
 * reached through the application context. Every getInstance call builds a new wrapper, but all of
 * them open the same file, so a value written through one is read back through any other.
 */
package com.taldetor.basezkkj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value strings kept in the app's private shared preferences file.
 */
public class PreferenceHelper {
    private final SharedPreferences sp;

    private PreferenceHelper(Context context) {
        // The application context is used so the helper keeps no reference to an activity, and
        // MODE_PRIVATE limits the file to this app.
        sp = context.getApplicationContext().getSharedPreferences("basezkkj_prefs", Context.MODE_PRIVATE);
    }

    /** A light wrapper over the one preferences file of the given context's application. */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    /** The stored value, or null when the key was never stored. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() returns at once and writes to disk in the background; a read straight after
        // still sees the new value from the in-memory copy.
        sp.edit().putString(key, value).apply();
    }
}
