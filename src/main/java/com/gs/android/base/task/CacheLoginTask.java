package com.gs.android.base.task;

import android.text.TextUtils;

import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;

import java.util.Map;

/**
 * Login with a stored access key instead of a password ("cache login"). The server answers with
 * the account's User.
 */
public class CacheLoginTask {

    /**
     * A non-empty ticket, from a passed reCAPTCHA, is sent as "ticket"; a null or empty one is
     * left out.
     */
    public static void doLogin(String accessKey, String ticket, SimpleHttpCallback<User> callback) {
        Map<String, String> param = ParamsBuilder.builder()
                .newParam("access_key", accessKey).build();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
        }
        NetworkUtil.execute(Host.loginHost, "/gapi/client/cache.login", param, callback);
    }
}
