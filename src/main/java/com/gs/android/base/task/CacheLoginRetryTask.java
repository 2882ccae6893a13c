/*
 * Retries a cached-credential login every 60 seconds on a single background thread until it
 * succeeds or the server rejects the account. start schedules the repeating job on a shared static
 * executor. A success saves the user with the original access key and login type. Certain error
 * codes clear the user and signal an invalid account. Both outcomes call shutdown, which stops the
 * executor and drops the reference, so a later start builds a new one.
 */
package com.gs.android.base.task;

import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.SimpleHttpCallback;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CacheLoginRetryTask {
    private static ScheduledExecutorService scheduledExecutorService;

    private static void doLogin(final String accessKey, final String ticket, final int loginType) {
        CacheLoginTask.doLogin(accessKey, ticket, new SimpleHttpCallback<User>(User.class) {
            @Override
            public void onRequestSuccess(User user) {
                if (user != null) {
                    user.setAccessKey(accessKey);
                    user.setLoginType(loginType);
                    UserModel.getInstance().saveUser(user);
                }
                shutdown();
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // Only -101, 500002 and 200007 end the retries. Any other failure leaves the
                // schedule running for the next attempt.
                if (code == -101 || code == 500002 || code == 200007 ) {
                    shutdown();
                    UserModel.getInstance().clearUser();
                    if (loginType == 3) {
                        //游客账号失效，删除缓存的accessKey，不再重试
                        new TouristUtils().deleteCachedTouristAccessKey(GameModel.getApplicationContext(), GameModel.getAppId());
                    }
                    GSCallbackHelper.onAccountInvalid();
                }
            }
        });
    }

    public static void shutdown(){
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    public static void start(final String accessKey, final String ticket, final int loginType) {
        // Calling start again without shutdown reuses the executor and adds another repeating job,
        // so each job retries every minute.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        // The first attempt runs after 60000 ms and then every 60000 ms. A slow attempt does not
        // delay the count for the next one.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                doLogin(accessKey, ticket, loginType);
            }
        }, 60000, 60000, TimeUnit.MILLISECONDS);
    }
}
