/*
 * Resets an email-account password in two requests: first it fetches an RSA key and hash, then it
 * encrypts both entries with them and posts the reset with the email ticket. execute stores its
 * arguments in fields that the key request's callback reads later, so a second execute on the same
 * instance overwrites them. The caller's callback receives a key-fetch failure or the reset
 * result.
 */
package com.gs.android.forgetpwdlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class ResetEmailPwdTask {

    private String pwd1, pwd2;
    private String emailTicket;
    private BasicHttpCallback basicHttpCallback;

    private void doResetPwd(String rsaKey, String hash) {
        // Each entry is encrypted on its own with the same key and hash, giving the server
        // separate pwd and re_pwd values.
        String newPwd = Rsa.encryptPwd(hash, pwd1, rsaKey);
        String rePwd = Rsa.encryptPwd(hash, pwd2, rsaKey);
        Map<String, String> params = new HashMap<>();
        params.put("pwd", newPwd);
        params.put("re_pwd", rePwd);

        params.put("email_ticket", emailTicket);

        NetworkUtil.execute(Host.loginHost, "/gapi/client/reset.email", params, false, basicHttpCallback);

    }

    private void getRsa() {
        // Sends no parameters, and uses a callback built without a context, unlike the screens'
        // callbacks.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> extraData) {
                // A key-fetch failure goes to the caller only when a callback was given.
                if (basicHttpCallback != null) {
                    basicHttpCallback.onRequestFailed(code, message, extraData);
                }
            }

            @Override
            public void onRequestSuccess(Map<String, Object> extraData) {
                // A successful key fetch is not reported to the caller, which hears only the
                // outcome of the reset request.
                String rsa = (String) extraData.get("rsa_key");
                String hash = (String) extraData.get("hash");
                doResetPwd(rsa, hash);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Must be called for each reset; it fills the fields before getRsa so doResetPwd finds them
     * set.
     */
    public void execute(String pwd1, String pwd2, String emailTicket, BasicHttpCallback basicHttpCallback) {
        this.pwd1 = pwd1;
        this.pwd2 = pwd2;
        this.emailTicket = emailTicket;
        this.basicHttpCallback = basicHttpCallback;
        getRsa();
    }
}
