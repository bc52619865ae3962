// Stand-in for the HLog log SDK's preference store, which can't be had: the SDK's own shared preferences, opened once the logger is made.
package com.heytap.log.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
    private static final String NAME = "hlog_preferences";
    private static volatile PreferenceStore sInstance;
    public final SharedPreferences preferences;

    private PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceStore(context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE));
        }
    }

    public static PreferenceStore getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("PreferenceStore is used before a Logger was made");
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
