package com.gs.android.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the public key the server hands out (rsa_key: Base64 of the X.509 encoded key).
 */
public class Rsa {
    private static final String TAG = "Rsa";

    private static PublicKey getPublicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
    }

    /**
     * Encrypts hash + pwd (UTF-8) with RSA/ECB/PKCS1Padding and returns it as Base64. The server
     * decrypts it, checks that it starts with the hash it issued and takes the rest as the
     * password. An unusable key gives an empty string.
     */
    public static String encryptPwd(String hash, String pwd, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(key));
            return Base64.encode(cipher.doFinal((hash + pwd).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "encryptPwd: " + e);
            return "";
        }
    }

    /**
     * Verifies a Base64 SHA256withRSA signature over the UTF-8 bytes of content.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(getPublicKey(publicKey));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            LogUtils.e(TAG, "doCheck: " + e);
            return false;
        }
    }
}
