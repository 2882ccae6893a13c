package com.base.cachelib.core.wrapper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.bean.CacheData;

/**
 * An in-process LRU store of CacheInstaller's memory size in bytes. Bitmaps and byte arrays count
 * by their bytes, any other entry as one byte.
 */
public class MemoryCacheWrapper {
    private static volatile MemoryCacheWrapper INSTANCE;
    private final LruCache<String, CacheData<?>> cache;

    private MemoryCacheWrapper() {
        cache = new LruCache<String, CacheData<?>>(CacheInstaller.getInstance().getMemoryCacheSize()) {
            @Override
            protected int sizeOf(String key, CacheData<?> value) {
                Object data = value.getData();
                if (data instanceof Bitmap) {
                    return ((Bitmap) data).getByteCount();
                } else if (data instanceof byte[]) {
                    return ((byte[]) data).length;
                }
                return 1;
            }
        };
    }

    public static MemoryCacheWrapper getInstance() {
        if (null == INSTANCE) {
            synchronized (MemoryCacheWrapper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new MemoryCacheWrapper();
                }
            }
        }
        return INSTANCE;
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * A missing or expired key gives an entry holding defValue.
     */
    @SuppressWarnings("unchecked")
    public <T> CacheData<T> get(String key, Object defValue, Class<T> type) {
        CacheData<?> cacheData = cache.get(key);
        if (cacheData == null || cacheData.isExpired()) {
            if (cacheData != null) {
                cache.remove(key);
            }
            CacheData<T> empty = new CacheData<>();
            empty.setData((T) defValue);
            return empty;
        }
        return (CacheData<T>) cacheData;
    }

    public <T> boolean put(String key, CacheData<T> cacheData) {
        cache.put(key, cacheData);
        return true;
    }

    public boolean remove(String key) {
        return cache.remove(key) != null;
    }
}
