/*
 * Keeps one store per context, rebuilding it when a different context is asked for, and reads and
 * writes string values in a private preferences file.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in the SharedPreferences file "iad_dev".
 */
public final class ConfigStore {
    public static volatile ConfigStore instance;

    public final Context context;

    private ConfigStore(Context context) {
        this.context = context;
    }

    public static ConfigStore getInstance(Context context) {
        // The unlocked test skips the lock on the common path, and repeating it under the lock
        // means two threads asking together build one store; identity, not equals, decides whether
        // a context is new.
        if (instance == null || instance.context != context) {
            synchronized (ConfigStore.class) {
                if (instance == null || instance.context != context) {
                    instance = new ConfigStore(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("iad_dev", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return preferences().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }
}
