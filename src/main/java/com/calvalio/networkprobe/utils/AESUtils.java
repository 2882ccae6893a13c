package com.calvalio.networkprobe.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the "data" of /netcheck/config/safe: Base64 of (16-byte IV + AES/CBC/PKCS5Padding
 * ciphertext of the UTF-8 config JSON), AES-128 with KEY.
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** The project's probe config key; the backend encrypts with the same one. */
    public static final String KEY = "gsc-netprobe-key";
    private static final int IV_LENGTH = 16;
    private static final AESUtils INSTANCE = new AESUtils();

    private AESUtils() {
    }

    public static AESUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @return the plain text, or "" when data cannot be decrypted
     */
    public String decrypt(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(bytes, IV_LENGTH)));
            byte[] plain = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("NetstatCheck", "[AESUtils][decrypt]" + e);
            return "";
        }
    }
}
