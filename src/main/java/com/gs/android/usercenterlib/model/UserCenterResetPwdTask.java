/*
 * Changes the signed-in user's password using two requests. execute stores the old, new and
 * repeated passwords, the access key and the callback, then asks the login host for a public RSA
 * key and hash. Once they arrive, each of the three passwords is encrypted with them and sent with
 * the access key to the change-password endpoint. A failed key request is passed on to the
 * caller's callback together with its error body; that same callback also receives the result of
 * the change request.
 */
package com.gs.android.usercenterlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserCenterResetPwdTask {
    private String oldPwd;// plain text
    private String newPwd;// plain text
    /**
     * The repeated entry is encrypted and sent as given; this class never compares it with newPwd.
     */
    private String rePwd;

    /**
     * The annotation only matters if Gson serialises this object. The request map sets its own
     * "access_key" entry.
     */
    @SerializedName("access_key")
    private String accessKey;

    private BasicHttpCallback basicHttpCallback;

    public void execute(String oldPwd, String newPwd, String rePwd, String accessKey, BasicHttpCallback basicHttpCallback) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.rePwd = rePwd;
        this.accessKey = accessKey;
        this.basicHttpCallback = basicHttpCallback;
        getRsa();
    }

    private void doResetPwd(String key, String hash) {
        // All three passwords use the same key and hash from one key response.
        String enOldPwd = Rsa.encryptPwd(hash, oldPwd, key);
        String enNewPwd = Rsa.encryptPwd(hash, newPwd, key);
        String enRePwd = Rsa.encryptPwd(hash, rePwd, key);
        String url = "/gapi/client/change.password";
        // The form fields go into a HashMap, so their order is not kept.
        Map<String, String> map = new HashMap<>();
        map.put("old_pwd", enOldPwd);
        map.put("new_pwd", enNewPwd);
        map.put("re_pwd", enRePwd);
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
                if (basicHttpCallback != null) {
                    // Unlike the bind task, this forwards the server's error body unchanged.
                    basicHttpCallback.onRequestFailed(code, message, errorResponse);
                }
            }

            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                String key = (String) response.get("rsa_key");
                String hash = (String) response.get("hash");
                doResetPwd(key, hash);
            }
        });
    }
}
