package com.gs.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are AES encrypted with a key derived from secureKey (each value
 * as Base64 of a random IV followed by the cipher text). With encryptKeys the entry names are
 * stored as an HMAC of the name under the same key.
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
            secretKey = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored value, or null when it is absent or cannot be decrypted with this key.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("SecurePreferences", "cannot decrypt " + key);
            return null;
        }
    }

    /**
     * A null value removes the entry.
     */
    public void put(String key, String value) {
        if (value == null) {
            removeValue(key);
            return;
        }
        preferences.edit().putString(toKey(key), encrypt(value)).apply();
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            return Base64.encode(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encode(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
