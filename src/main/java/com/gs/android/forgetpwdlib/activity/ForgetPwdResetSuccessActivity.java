/*
 * Shows the reset-success screen. Its confirm button goes to the user center's email-binding
 * screen when from_upgrade is set, and otherwise to email login.
 */
package com.gs.android.forgetpwdlib.activity;

import android.os.Bundle;
import android.view.View;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;

public class ForgetPwdResetSuccessActivity extends BaseActivity {
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pwd_reset_success"));
    }

    public void resetConfirm(View view) {

        // The flag defaults to false, so a missing extra leads to email login.
        if (getIntent().getBooleanExtra("from_upgrade",false)){
            Router.getInstance().build("/userCenter/UserCenterBindEmailActivity").navigation();
        }else {
            Router.getInstance().build("/emailLogin/EmailLoginActivity").navigation();
        }
    }
}
