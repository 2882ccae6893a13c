// Stand-in for the Facebook SDK (facebook-login): starts the login screen (class com.facebook.FacebookActivity,
// request code CallbackManagerImpl.LOGIN_REQUEST_CODE, extras "app_id" and "permissions"). Its caller hands back the
// outcome: RESULT_OK with EXTRA_ACCESS_TOKEN and EXTRA_USER_ID logs in (current AccessToken and Profile are set, the
// callback gets onSuccess), RESULT_OK without a token ends in onError, any other result in onCancel. No network.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (token == null) {
                    callback.onError(new FacebookException("Login result has no access token"));
                    return;
                }
                String userId = data.getStringExtra(EXTRA_USER_ID);
                AccessToken accessToken = new AccessToken(token, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(userId));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity");
        intent.putExtra("app_id", FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
