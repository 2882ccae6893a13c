package com.gs.android.base.utils;

import com.base.commonlib.buvid.SPUtils;
import com.gs.android.base.config.GameModel;

/**
 * SDK preferences in the shared "config_data" store of SPUtils, on the application context that
 * GameModel.init keeps.
 */
public class GameSpUtils {
    private static final GameSpUtils instance = new GameSpUtils();

    public static GameSpUtils getInstance() {
        return instance;
    }

    public int getInt(String key, int defValue) {
        return (Integer) SPUtils.get(GameModel.getApplicationContext(), key, defValue);
    }

    public void putInt(String key, int value) {
        SPUtils.put(GameModel.getApplicationContext(), key, value);
    }

    /**
     * An empty string when the key is not set.
     */
    public String getString(String key) {
        return (String) SPUtils.get(GameModel.getApplicationContext(), key, "");
    }

    public void putString(String key, String value) {
        SPUtils.put(GameModel.getApplicationContext(), key, value);
    }

    public void remove(String key) {
        SPUtils.remove(GameModel.getApplicationContext(), key);
    }
}
