package com.gs.android.usercenterlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Same two-step flow as the bind task, but the key comes from the rsa_public endpoint and three
 * passwords are encrypted.
 */
public class UserCenterResetPwdTask {
    private String pwd1;// plain text
    private String pwd2;// plain text
    /**
     * Sent as re_pwd. pwd1 maps to old_pwd and pwd2 maps to new_pwd.
     */
    private String pwd3;

    @SerializedName("access_key")
    private String accessKey;

    private BasicHttpCallback basicHttpCallback;

    public void execute(String pwd1, String pwd2, String pwd3, String accessKey, BasicHttpCallback basicHttpCallback) {
        this.pwd1 = pwd1;
        this.pwd2 = pwd2;
        this.pwd3 = pwd3;
        this.accessKey = accessKey;
        this.basicHttpCallback = basicHttpCallback;
        getRsa();
    }

    private void doResetPwd(String key, String hash) {
        // All three passwords use the key and hash from one key fetch, so they must be encrypted
        // in the same callback.
        String enPwd1 = Rsa.encryptPwd(hash, pwd1, key);
        String enPwd2 = Rsa.encryptPwd(hash, pwd2, key);
        String enPwd3 = Rsa.encryptPwd(hash, pwd3, key);
        String url = "/gapi/client/change.password";
        Map<String, String> map = new HashMap<>();
        map.put("old_pwd", enPwd1);
        map.put("new_pwd", enPwd2);
        map.put("re_pwd", enPwd3);
        map.put("access_key", accessKey);
        NetworkUtil.execute(Host.loginHost, url, map, false, basicHttpCallback);
    }

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> errorResponse) {
                // Unlike the bind task, this passes the server's error response through unchanged
                // to the caller.
                if (basicHttpCallback != null) {
                    basicHttpCallback.onRequestFailed(code, message, errorResponse);
                }
            }

            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                // A non-string value throws ClassCastException. A missing key passes null on to
                // encryptPwd.
                String key = (String) response.get("rsa_key");
                String hash = (String) response.get("hash");
                doResetPwd(key, hash);
            }
        });
    }
}
