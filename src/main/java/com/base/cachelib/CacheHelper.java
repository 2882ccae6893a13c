/*
 * Single shared facade that sends each get, put, remove and clear call to one of three stores
 * (shared preferences, memory or disk), each taken from its own singleton when the facade is first
 * built. Puts wrap the value in a CacheData and pass it on, and gets unwrap it again. Only disk
 * puts record a timestamp, timeout and unit, so only disk entries can expire through
 * CacheData.isExpired; memory and shared-preference entries carry no expiry.
 */
package com.base.cachelib;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.core.wrapper.DiskCacheWrapper;
import com.base.cachelib.core.wrapper.MemoryCacheWrapper;
import com.base.cachelib.core.wrapper.SharedPreferencesWrapper;
import com.base.cachelib.interfaces.ICache;

import java.util.concurrent.TimeUnit;

public class CacheHelper implements ICache{
    private static CacheHelper            INSTANCE;
    private        SharedPreferencesWrapper sharedPrefWrapper;
    private        MemoryCacheWrapper       memoryCacheWrapper;
    private        DiskCacheWrapper         diskCacheWrapper;

    private CacheHelper() {
        sharedPrefWrapper = SharedPreferencesWrapper.getInstance();
        memoryCacheWrapper = MemoryCacheWrapper.getInstance();
        diskCacheWrapper = DiskCacheWrapper.getInstance();
    }

    /**
     * Builds the facade on the first call and returns that same object on every later call.
     */
    public static CacheHelper getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CacheHelper();
        }
        return INSTANCE;
    }

    @Override
    public void clearAllCache() {
        memoryCacheWrapper.clear();
        sharedPrefWrapper.clear();
        diskCacheWrapper.clear();
    }

    @Override
    public void clearAllDiskCache() {
        diskCacheWrapper.clear();
    }

    @Override
    public void clearAllMemoryCache() {
        memoryCacheWrapper.clear();
    }

    @Override
    public void clearAllSharedPrefCache() {
        sharedPrefWrapper.clear();
    }

    @Override
    public <T> T getDiskCache(String key, Class<T> rawType) {
        // Passes null as the default value, and returns null both when the store has no entry and
        // when the entry holds null data.
        CacheData<T> cacheData = diskCacheWrapper.get(key, null, rawType);
        if (cacheData != null && null != cacheData.getData()) {
            return cacheData.getData();
        } else {
            return null;
        }
    }

    @Override
    public <T> T getMemoryCache(String key, Class<T> rawType) {
        CacheData<T> cacheData = memoryCacheWrapper.get(key, null, rawType);
        if (cacheData != null && null != cacheData.getData()) {
            return cacheData.getData();
        } else {
            return null;
        }
    }

    @Override
    public <T> T getSharedPrefCache(String key, Object defValue, Class<T> rawType) {
        // The wrapper's result is unwrapped without a null check, so the shared-preference store
        // must always return a CacheData, using defValue when the key is absent.
        CacheData<T> cacheData = sharedPrefWrapper.get(key, defValue, rawType);
        return cacheData.getData();
    }

    @Override
    public <T> boolean putDiskCache(String key, T data, long timeout, TimeUnit timeUnit) {
        // The timestamp is taken at write time, and a null timeUnit gives an entry that never
        // expires. For example, timeout 2 with TimeUnit.HOURS expires 7,200,000 ms after this
        // moment.
        CacheData<T> cacheData = new CacheData<>(System.currentTimeMillis(), timeout, timeUnit, data);
        return diskCacheWrapper.put(key, cacheData);
    }

    @Override
    public <T> boolean putMemoryCache(String key, T data) {
        // Uses the no-arg constructor, so the unit flag stays 0, getTimeUnit returns null and the
        // entry never expires.
        CacheData<T> cacheData = new CacheData<>();
        cacheData.setData(data);
        return memoryCacheWrapper.put(key, cacheData);
    }

    @Override
    public <T> boolean putSharedPrefCache(String key, T value) {
        CacheData<T> cacheData = new CacheData<>();
        cacheData.setData(value);
        // The wrapper's put result is not checked, so this method reports true in every case.
        sharedPrefWrapper.put(key, cacheData);
        return true;
    }

    @Override
    public boolean removeDiskCache(String key) {
        return diskCacheWrapper.remove(key);
    }

    @Override
    public boolean removeMemoryCache(String key) {
        return memoryCacheWrapper.remove(key);
    }

    @Override
    public boolean removeSharedPrefCache(String key) {
        return sharedPrefWrapper.remove(key);
    }
}
