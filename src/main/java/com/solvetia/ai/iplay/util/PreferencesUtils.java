/*
 * Lazily creates one shared wrapper around the private "iplay" preferences file, bound to the
 * application context, and offers typed reads and writes by key. Writes use apply, so the new
 * value is in memory at once and reaches disk in the background.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetia.ai.iplay.MyApplication;

/**
 * The app's settings (e.g. "lastTime", "GAID", "sp_ratekbps"), kept in its shared preferences.
 */
public class PreferencesUtils {
    private static PreferencesUtils instance;
    private final SharedPreferences sp;

    private PreferencesUtils(Context context) {
        sp = context.getSharedPreferences("iplay", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call at the same time do not build two
     * instances.
     */
    public static synchronized PreferencesUtils getInstance() {
        if (instance == null) {
            instance = new PreferencesUtils(MyApplication.getInstance());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply returns before the disk write is done, but a read straight after it already sees
        // the new value.
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
