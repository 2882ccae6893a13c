/*
 * Ends the current session. Both methods first stop the cached-login retry schedule and then clear
 * the stored user. logout also tells the server by sending the user's access key, except for login
 * type 3, which skips the request. logoutLocal only clears local state.
 */
package com.gs.android.base.task;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

public class LogoutTask {

    public void logout() {
        CacheLoginRetryTask.shutdown();
        LogUtils.d("LogoutTask", "logout");
        // The user is read before clearUser, so its access key and login type are still available
        // for the request. With no user, nothing else happens.
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            return;
        }
        UserModel.getInstance().clearUser();
        if (user.getLoginType() == 3) {//游客登录状态下，不用请求服务器。
            return;
        }

        // The local user is already cleared, so the result changes nothing. Both outcomes only
        // write the same debug log.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/logout",
                ParamsBuilder.builder().newParam("access_key", user.getAccessKey()).build(), new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        LogUtils.d("logout server succeed");
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> data) {
                        LogUtils.d("logout server succeed");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    public void logoutLocal() {
        CacheLoginRetryTask.shutdown();
        LogUtils.d("LogoutTask", "logout");
        if (UserModel.getInstance().getUser() == null) {
            return;
        }
        UserModel.getInstance().clearUser();
    }

}
