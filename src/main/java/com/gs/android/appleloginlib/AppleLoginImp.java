/*
 * Starts Apple sign-in by opening AppleLoginWebActivity for a result, and turns that result into a
 * call on the registered AppleLoginListener. The activity must be supplied, through the
 * constructor or init, before doAppleLogin runs. handleLoginResult has to be called from the host
 * activity's onActivityResult.
 */
package com.gs.android.appleloginlib;

import android.app.Activity;
import android.content.Intent;

import com.gs.android.base.interfaces.IThirdLogin;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

/**
 * @description: 苹果登录
 */

public class AppleLoginImp implements IThirdLogin {
    /**
     * Request code that ties the web activity's result back to handleLoginResult.
     */
    private static final int APPLE_SIGN_IN = 10010;


    private Activity mActivity;
    private AppleLoginListener appleLoginListener;
    private String TAG = this.getClass().getSimpleName();

    public interface AppleLoginListener {
        void appleLoginSucceed(String code, String id_token);

        void appleLoginFailed(int errorCode, String errorMsg);
    }

    public AppleLoginImp() {
    }

    public AppleLoginImp(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void init(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void signOut() {
    }

    public void setAppleLoginListener(AppleLoginListener appleLoginListener) {
        this.appleLoginListener = appleLoginListener;
    }

    public void doAppleLogin() {

        Intent appleIntent = new Intent(mActivity, AppleLoginWebActivity.class);
        mActivity.startActivityForResult(appleIntent, APPLE_SIGN_IN);
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data, boolean isOverseas) {
        // Returns true for its own request code whatever the outcome, and false for any other, so
        // the caller can tell whether the result was consumed.
        if (requestCode == APPLE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the code and id_token extras are read from data, so the web
                // activity must return an intent; only whether each value is non-null is logged.
                String code = data.getStringExtra("code");
                String id_token = data.getStringExtra("id_token");
                LogUtils.d(TAG, "code received=" + (code != null));
                LogUtils.d(TAG, "id_token received=" + (id_token != null));
                if (appleLoginListener != null) {
                    appleLoginListener.appleLoginSucceed(code, id_token);
                }
            } else {
                // Any other result code, cancel included, reports error -1 with a localized
                // string.
                if (appleLoginListener != null) {
                    appleLoginListener.appleLoginFailed(-1, mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_cancel_auth")));
                }
            }
            return true;
        }
        return false;
    }


}
