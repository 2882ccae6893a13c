/*
 * Base class for key-value stores backed by SecurePreferences. Each instance opens one store named
 * by the subclass's action, using the key held in GameModel, plus a second store named
 * sdk_access_token whose key is the name of this class's package. When GameModel has no key yet,
 * the constructor fetches one from KeyUtils and stores it there for later instances. If the
 * context is null or building a store throws, the matching field stays null and every accessor
 * becomes a no-op, with reads returning an empty string.
 */
package com.gs.android.base.model;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.bussnessUtils.KeyUtils;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.SecurePreferences;

public abstract class Model {
    public static final String SDK_ACCESS_TOKEN = "sdk_access_token";
    private static final String TAG = "Model";
    private String tokenSecureKey;
    private SecurePreferences preferences;
    private SecurePreferences tokenPreferences;

    public Model(Context context, String action, boolean useEncryptKey) {
        if (context == null) {
            LogUtils.showStack(TAG, getClass().getName());
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // In a new instance tokenSecureKey is still null, so this always runs. If getPackage()
        // returns null, the token store is built with a null key.
        if (TextUtils.isEmpty(tokenSecureKey)) {
            Package pkg = Model.class.getPackage();
            if (pkg != null) tokenSecureKey = pkg.getName();
        }
        try {
            String key = GameModel.getKey();
            if (TextUtils.isEmpty(key)) {
                GameModel.setKey(KeyUtils.getInstance(applicationContext).getKey());
                key = GameModel.getKey();
            }
            preferences = new SecurePreferences(applicationContext, action, key, useEncryptKey);
            // If building the first store throws, this line never runs and tokenPreferences stays
            // null as well.
            if (tokenPreferences == null) tokenPreferences = new SecurePreferences(applicationContext, SDK_ACCESS_TOKEN, tokenSecureKey, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        if (preferences == null) return;
        preferences.clear();
    }

    /**
     * Clears the whole sdk_access_token store, not a single key.
     */
    public void clearTouristBackupData() {
        if (tokenPreferences == null) return;
        tokenPreferences.clear();
    }

    /**
     * return empty string if preferences are unavailable
     * @param key
     */
    public String get(String key) {
        if (preferences == null) return "";
        return preferences.getString(key);
    }

    public String getTouristBackup(String key) {
        if (tokenPreferences == null) return "";
        return tokenPreferences.getString(key);
    }

    public void put(String key, String value) {
        if (preferences == null) return;
        preferences.put(key, value);
    }

    public void putTouristBackup(String key, String value) {
        if (tokenPreferences == null) return;
        tokenPreferences.put(key, value);
    }

    public void remove(String key) {
        if (preferences == null) return;
        preferences.removeValue(key);
    }
}
