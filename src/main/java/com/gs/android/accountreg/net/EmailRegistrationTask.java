/*
 * Registers an account by email in two network steps: execute stores its arguments in fields and
 * asks the login host for an RSA public key. When the key reply arrives, the password is encrypted
 * with it and posted with the other fields to the current platform's mail URL. The fields are the
 * only link between the steps, so one instance serves one registration at a time; a second execute
 * before the key reply overwrites what the pending step will send.
 */
package com.gs.android.accountreg.net;

import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱注册
 */
public class EmailRegistrationTask {

    private String email;
    private String email_type;
    private String pwd;
    private String access_key;
    private String path;
    private String ticket;
    private BasicHttpCallback basicHttpCallback;


    /**
     * Only called from the key request's success path, after execute has filled the fields; the
     * caller's callback receives the registration result directly.
     */
    private void doRegistration(String rsaKey, String hash) {

        String encPwd = Rsa.encryptPwd(hash, pwd, rsaKey);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("email_type", email_type);
        params.put("pwd", encPwd);


        // access_key is sent whenever it is non-null, even if empty, while ticket below is skipped
        // when null or empty.
        if (access_key != null) {
            params.put("access_key", access_key);
        }

        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }

        String hostUrl = GameModel.getCurrentPlatform().getMailSendUrl();

        NetworkUtil.execute(Host.loginHost, hostUrl, params, false, basicHttpCallback);

    }

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {

            @Override
            public void onRequestFailed(int errCode, String errMsg, Map<String, Object> extraParams) {

                // A failed key fetch ends the flow here, so no registration request is made.
                if (basicHttpCallback != null) {
                    basicHttpCallback.onRequestFailed(errCode, errMsg, extraParams);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRequestSuccess(Map<String, Object> extraParams) {

                String rsa = (String) extraParams.get("rsa_key");
                String hash = (String) extraParams.get("hash");

                doRegistration(rsa, hash);

            }
        });
    }


    public void execute(
            String email,
            String pwd,
            String ticket,
            String email_type,
            String access_key,
            BasicHttpCallback basicHttpCallback
    ) {

        this.email = email;
        this.pwd = pwd;
        this.email_type = email_type;
        this.access_key = access_key;
        this.ticket = ticket;
        this.basicHttpCallback = basicHttpCallback;

        getRsa();
    }
}
