/*
 * Logs a user in with two chained requests: execute stores the credentials and callback in fields,
 * getRsa fetches an RSA key and hash from the login host, and doLogin encrypts the password with
 * them and posts the login. The fields carry state between the asynchronous steps, so a second
 * execute before the key arrives overwrites the first call's credentials.
 */
package com.gs.android.accountloginlib.model;

import android.text.TextUtils;

import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.Map;

public class LoginTask {

    private String userId;
    private String pwd;
    private String ticket;
    private SimpleHttpCallback simpleHttpCallback;
    private User user;

    public void execute(String userId, String pwd, String ticket, SimpleHttpCallback simpleHttpCallback) {
        this.userId = userId;
        this.pwd = pwd;
        this.ticket = ticket;
        this.simpleHttpCallback = simpleHttpCallback;
        getRsa();
    }

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> dataMap) {
                // The key response supplies both the RSA key and the hash that doLogin passes to
                // the password encryption.
                String rsaKey = (String) dataMap.get("rsa_key");
                String hash = (String) dataMap.get("hash");
                doLogin(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> dataMap) {
                // A failed key fetch goes to the caller's callback with no data map; with a null
                // callback the failure is dropped.
                if (simpleHttpCallback != null) {
                    simpleHttpCallback.onRequestFailed(code, msg, null);
                }
            }
        });
    }

    private void checkContract() {

    }

    private void doLogin(String rsaKey, String hash) {
        String encryptPwd = Rsa.encryptPwd(hash, pwd, rsaKey); //密码加密
        Map<String, String> param = ParamsBuilder.builder()
                .newParam("user_id", userId)
                .newParam("pwd", encryptPwd).build();

        // A null or empty ticket leaves the request with just user_id and pwd.
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
        }
        NetworkUtil.execute(Host.loginHost, "/gapi/client/login", param, false, simpleHttpCallback);
    }
}
