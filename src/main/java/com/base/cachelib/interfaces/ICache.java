package com.base.cachelib.interfaces;

import java.util.concurrent.TimeUnit;

/**
 * The three cache stores: disk (with expiry), memory and SharedPreferences.
 */
public interface ICache {
    void clearAllCache();

    void clearAllDiskCache();

    void clearAllMemoryCache();

    void clearAllSharedPrefCache();

    <T> T getDiskCache(String key, Class<T> rawType);

    <T> T getMemoryCache(String key, Class<T> rawType);

    <T> T getSharedPrefCache(String key, Object defValue, Class<T> rawType);

    <T> boolean putDiskCache(String key, T data, long timeout, TimeUnit timeUnit);

    <T> boolean putMemoryCache(String key, T data);

    <T> boolean putSharedPrefCache(String key, T value);

    boolean removeDiskCache(String key);

    boolean removeMemoryCache(String key);

    boolean removeSharedPrefCache(String key);
}
