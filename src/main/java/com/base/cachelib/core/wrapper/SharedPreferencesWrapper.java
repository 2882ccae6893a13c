package com.base.cachelib.core.wrapper;

import android.content.SharedPreferences;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.bean.CacheData;

import java.util.Set;

/**
 * The SharedPreferences store named and opened as CacheInstaller says. Values are kept as their
 * own preference types; other objects are kept as their toString().
 */
public class SharedPreferencesWrapper {
    private static volatile SharedPreferencesWrapper INSTANCE;

    private SharedPreferencesWrapper() {
    }

    public static SharedPreferencesWrapper getInstance() {
        if (null == INSTANCE) {
            synchronized (SharedPreferencesWrapper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new SharedPreferencesWrapper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Opened on each use, since CacheInstaller.init may run after this wrapper is made.
     */
    private SharedPreferences preferences() {
        CacheInstaller installer = CacheInstaller.getInstance();
        return installer.getGlobeContext().getSharedPreferences(installer.getSharedPrefCacheName(),
                installer.getSharedPrefCacheMode());
    }

    public void clear() {
        preferences().edit().clear().apply();
    }

    /**
     * Never returns null: a missing key gives an entry holding defValue.
     */
    @SuppressWarnings("unchecked")
    public <T> CacheData<T> get(String key, Object defValue, Class<T> type) {
        SharedPreferences preferences = preferences();
        Object value;
        if (!preferences.contains(key)) {
            value = defValue;
        } else if (type == String.class) {
            value = preferences.getString(key, (String) defValue);
        } else if (type == Integer.class || type == int.class) {
            value = preferences.getInt(key, 0);
        } else if (type == Long.class || type == long.class) {
            value = preferences.getLong(key, 0L);
        } else if (type == Float.class || type == float.class) {
            value = preferences.getFloat(key, 0f);
        } else if (type == Boolean.class || type == boolean.class) {
            value = preferences.getBoolean(key, false);
        } else {
            value = preferences.getAll().get(key);
        }
        CacheData<T> cacheData = new CacheData<>();
        cacheData.setData((T) value);
        return cacheData;
    }

    /**
     * A null value removes the key.
     */
    @SuppressWarnings("unchecked")
    public <T> boolean put(String key, CacheData<T> cacheData) {
        T value = cacheData.getData();
        SharedPreferences.Editor editor = preferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        return editor.commit();
    }

    public boolean remove(String key) {
        return preferences().edit().remove(key).commit();
    }
}
