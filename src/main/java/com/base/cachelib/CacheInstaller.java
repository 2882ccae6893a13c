/*
 * Process-wide configuration for the three cache stores. The config methods store raw values and
 * return this so they can be chained. The getters swap in defaults for empty, zero or negative
 * settings. init must run before the context or the default disk path is read, because both stay
 * null until then.
 */
package com.base.cachelib;

import android.content.Context;
import android.text.TextUtils;

public class CacheInstaller {

    /**
     * 52,428,800 bytes, which is 50 MiB.
     */
    private static final long   DEFAULT_MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int    DEFAULT_DISK_VERSION        = 1;
    /**
     * One eighth of the maximum heap the runtime reports, in bytes. For example, a 256 MiB heap
     * gives 33,554,432.
     */
    private static final int    DEFAULT_MEMORY_CACHE_SIZE   = (int) (Runtime.getRuntime().maxMemory() / 8);
    private static final String DEFAULT_SHARED_PREF_NAME    = "wtf_shared_pref";
    private static final int    DEFAULT_SHARED_PREF_MODE    = android.content.Context.MODE_PRIVATE;
    /**
     * Not final: init sets it from the app cache directory, and it stays null before init.
     */
    private static String DEFAULT_DISK_CACHE_PATH;
    private static CacheInstaller INSTANCE;
    private        Context        mContext;
    private String mDiskCachePath;
    private long mMaxDiskCacheSize;
    private int     mDiskCacheRev;
    private int     mMemoryCacheSize;
    private String mSharedPrefCacheName;
    private int     mSharedPrefCacheMode;

    private CacheInstaller() {
        super();
    }

    /**
     * Checks once without a lock and again inside the class lock, so only one thread creates the
     * instance.
     */
    public static CacheInstaller getInstance() {
        if (null == INSTANCE) {
            synchronized (CacheInstaller.class) {
                if (null == INSTANCE) {
                    INSTANCE = new CacheInstaller();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 配置磁盘缓存选项
     *
     * @param DiskCachePath
     * 磁盘缓存的路径,建议放在App的内置存储空间内,涉及到隐私数据的不要放在公共存储空间内!
     * 若传入null或空字符串则默认为app的cache文件夹
     * @param maxDiskCacheSize
     * 磁盘缓存的最大容量,参数为小于等于0时则为默认的50 * 1024 * 1024(50M)
     * @param diskCacheRev
     * 磁盘缓存的版本号,参数为小于等于0时则为默认的1
     */
    public CacheInstaller configDiskCache(String DiskCachePath, long maxDiskCacheSize, int diskCacheRev) {
        // Values are stored as given and defaults are applied only in the getters, so passing 0 or
        // null later returns a setting to its default.
        mDiskCachePath = DiskCachePath;
        mMaxDiskCacheSize = maxDiskCacheSize;
        mDiskCacheRev = diskCacheRev;
        return this;
    }

    /**
     * 配置内存缓存
     *
     * @param memoryCacheSize
     * 内存缓存的最大容量,参数为小于等于0时则为默认的当前app的最大容量除以八
     */
    public CacheInstaller configMemoryCache(int memoryCacheSize) {
        this.mMemoryCacheSize = memoryCacheSize;
        return this;
    }

    /**
     * 配置SharedPreferences缓存选项
     *
     * @param name
     * 此SharedPreferences的名字,若传入null或空字符串则默认为"wtf_shared_pref"
     * @param mode
     * 此SharedPreferences的访问权限,参数为0时默认为{@link android.content.Context#MODE_PRIVATE Context.MODE_PRIVATE}
     */
    public CacheInstaller configSharedPrefCache(String name, int mode) {
        mSharedPrefCacheName = name;
        mSharedPrefCacheMode = mode;
        return this;
    }

    public String getDiskCachePath() {
        // A null or empty path falls back to the app cache directory, which is null if init has
        // not run.
        return TextUtils.isEmpty(mDiskCachePath) ? DEFAULT_DISK_CACHE_PATH : mDiskCachePath;
    }

    public int getDiskCacheRev() {
        // Values of 0 or below fall back to version 1.
        return mDiskCacheRev > 0 ? mDiskCacheRev : DEFAULT_DISK_VERSION;
    }

    public Context getGlobeContext() {
        return mContext;
    }

    public long getMaxDiskCacheSize() {
        return mMaxDiskCacheSize > 0 ? mMaxDiskCacheSize : DEFAULT_MAX_DISK_CACHE_SIZE;
    }

    public int getMemoryCacheSize() {
        return mMemoryCacheSize > 0 ? mMemoryCacheSize : DEFAULT_MEMORY_CACHE_SIZE;
    }

    public int getSharedPrefCacheMode() {
        // Only exactly 0 falls back to MODE_PRIVATE; any other value, negative ones included, is
        // returned as given.
        return mSharedPrefCacheMode != 0 ? mSharedPrefCacheMode : DEFAULT_SHARED_PREF_MODE;
    }

    public String getSharedPrefCacheName() {
        return TextUtils.isEmpty(mSharedPrefCacheName) ? DEFAULT_SHARED_PREF_NAME : mSharedPrefCacheName;
    }


    public void init(Context context) {
        // Keeps the application context and not the context passed in; context must not be null.
        mContext = context.getApplicationContext();
        DEFAULT_DISK_CACHE_PATH = mContext.getCacheDir().getPath();
    }

}
