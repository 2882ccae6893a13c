/*
 * Persists the probe config text in a private SharedPreferences file under one key.
 */
package com.calvalio.networkprobe.persistence;

import android.content.Context;

/**
 * Keeps the "configs" JSON array of the last probe config.
 */
public class CacheManager {
    private static final String SP_NAME = "network_probe";
    private static final String KEY_CONFIG = "config";

    public static String getConfig(Context context) {
        // Null until updateConfig has stored a value.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
    }

    public static void updateConfig(Context context, String config) {
        // apply writes to disk in the background, but a getConfig called right after already sees
        // the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CONFIG, config).apply();
    }
}
