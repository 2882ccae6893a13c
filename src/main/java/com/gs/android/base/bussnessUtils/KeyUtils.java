/*
 * Supplies a per-device key that stays the same across calls. getKey looks first in memory, then
 * in private SharedPreferences, then at android_id, and finally at a random UUID, saving any newly
 * obtained value under SECURE_KEY. The instance from getInstance holds the application context and
 * a preferences file whose name is Base64-decoded from KEY_STORE. removeKey clears both the memory
 * copy and the stored copy, so the next getKey works the value out again.
 */
package com.gs.android.base.bussnessUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

/**
 * 设备密钥工具
 */

public class KeyUtils {
    /**
     * 存key的默认文件
     */
    public static final String KEY_STORE = "YmlsaV9rZXk=";
    /**
     * Key
     */
    public static final String SECURE_KEY = "secure_key";

    /**
     * 缓存在内存中的 key
     */
    private String key;
    private Context mContext;
    public SharedPreferences keyPreferences;
    private static volatile   KeyUtils sInstance;

    /**
     * Double-checked locking on the volatile field builds one instance; the context passed by
     * later calls is ignored.
     */
    public static KeyUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (KeyUtils.class) {
                if (sInstance == null) {
                    sInstance = new KeyUtils(context);
                }
            }
        }
        return sInstance;
    }
    public KeyUtils(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        keyPreferences = mContext.getSharedPreferences(new String(Base64.decode(KEY_STORE,Base64.DEFAULT)), Context.MODE_PRIVATE);
    }
    /**
     * This constructor leaves mContext and keyPreferences null. Preference reads then return empty
     * and saves are skipped, and getAndroidId's NullPointerException is caught, so getKey ends
     * with an unsaved UUID.
     */
    public KeyUtils() { }


    /**
     * 获取 key 的优先级：
     * 1.内存中的 key；
     * 2.SharedPreferences 中的 key；
     * 3.android_id，获取到后保存到 SharedPreferences 和内存中；
     * 4.随机生成的 UUID，保存到 SharedPreferences 和内存中；
     * 都获取不到时返回 null。
     */
    public String getKey() {

        if (!TextUtils.isEmpty(key)) {
            //内存中的 key
            return key;
        } else {
            key = getKeyFromSp();
            if (!TextUtils.isEmpty(key)) {
                //SharedPreferences 中的 key
                return key;
            } else {
                key = getAndroidId();
                if (!TextUtils.isEmpty(key)) {
                    reSaveKey(key);
                    return key;
                } else {
                    // 到这里认为获取不到任何设备ID了

                    key = UUID.randomUUID().toString();
                    if (!TextUtils.isEmpty(key)) {
                        reSaveKey(key);
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取 android_id，失败时返回 null
     */
    public String getAndroidId() {
        String androidId = null;

        try {
            // Reads ANDROID_ID through Settings.System using the Settings.Secure key name; any
            // exception leaves null, which sends getKey on to the UUID fallback.
            androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 从 SharedPreferences 获取 key
     */
    public String getKeyFromSp() {
        if (keyPreferences == null) {
            return "";
        }
        // A missing entry comes back as an empty string, which getKey treats the same as null.
        return keyPreferences.getString(SECURE_KEY, "");
    }

    /**
     * 将获取到的 key 保存到 SharedPreferences
     */
    public void reSaveKey(final String key) {
        if (keyPreferences == null) {
            return;
        }
        keyPreferences.edit().putString(SECURE_KEY, key).apply();
    }
    public void removeKey() {
        if (keyPreferences == null) {
            return;
        }
        // The memory copy is cleared as well; otherwise getKey would keep returning the cached
        // value.
        key = "";
        keyPreferences.edit().remove(SECURE_KEY).apply();
    }

}
