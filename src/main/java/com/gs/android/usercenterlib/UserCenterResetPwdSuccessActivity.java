/*
 * Confirms a finished password reset and, on resetConfirm, ends the session. It logs out, clears
 * the stored role id and name, closes every activity, then fires the logout callback. When
 * is8877PlatForm() is true, the title text is replaced with the reset-password string.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.ResourceUtil;

public class UserCenterResetPwdSuccessActivity extends BaseActivity {

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_pwd_reset_success"));
        TextView gsIdTvEmailRegistrationTitle = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_email_registration_title"));
        if (GameModel.getCurrentPlatform().is8877PlatForm()){
            gsIdTvEmailRegistrationTitle.setText(ResourceUtil.getStringId(this, "gs_string_user_center_reset_pwd"));
        }
    }

    /**
     * The role id and name are cleared before finishAll and onLogout, so the callback runs with no
     * role set.
     */
    public void resetConfirm(View view) {
        new LogoutTask().logout();
        GameModel.setRoleId(null);
        GameModel.setRoleName(null);
        finishAll();
        GSCallbackHelper.onLogout();
    }
}
