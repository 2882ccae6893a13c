/*
 * Binds an account to a user id and password using two chained requests. execute stores every
 * input in fields and asks the login host for an RSA key and hash. When that succeeds, the success
 * callback encrypts the password with them and posts it along with the access key and user id. The
 * bind request reports straight to the caller's callback; this class relays only a failure of the
 * key request.
 */
package com.gs.android.usercenterlib.model;

import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.Map;

public class PlatformBindTask {
    private String userId;
    private String pwd;// plain text
    private String accessKey;

    private SimpleHttpCallback simpleHttpCallback;

    private User user;

    /**
     * Every call overwrites the stored fields. The bind step reads them when the key response
     * arrives, not at the moment execute was called.
     */
    public void execute(String userId, String pwd, String accessKey, SimpleHttpCallback simpleHttpCallback) {
        this.userId = userId;
        this.pwd = pwd;
        this.accessKey = accessKey;
        this.simpleHttpCallback = simpleHttpCallback;

        getRsa();
    }

    private void doBind(String key, String hash) {
        String enPwd = Rsa.encryptPwd(hash, pwd, key);//pwd: plain text
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.account", ParamsBuilder.builder()
                .newParam("access_key", accessKey)
                .newParam("user_id", userId)
                .newParam("pwd", enPwd)
                .build(), false, simpleHttpCallback);
    }

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa", null, new BasicHttpCallback() {

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> errorResponse) {
                // A failed key request ends the flow. The caller's callback is optional here, and
                // the error body is not passed on (null is sent instead).
                if (simpleHttpCallback != null) {
                    simpleHttpCallback.onRequestFailed(code, message, null);
                }
            }


            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                // Both values are cast to String. doBind runs only from this success path, so
                // encryption never starts before a key has arrived.
                String key = (String) response.get("rsa_key");
                String hash = (String) response.get("hash");
                doBind(key, hash);
            }
        });
    }
}
