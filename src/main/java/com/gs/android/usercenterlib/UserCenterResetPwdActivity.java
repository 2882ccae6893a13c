/*
 * Changes the password of an account whose access key, email and phone number arrive as intent
 * extras. initView binds the fields, shows or hides the account-id row by platform, and labels
 * that row with the email or else the phone number. submit validates the three inputs in a fixed
 * order and stops with a toast at the first failure. It then hands the inputs to
 * UserCenterResetPwdTask. On success the reset-success screen opens; on failure the server's
 * message is shown.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.CommonUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.usercenterlib.model.UserCenterResetPwdTask;

import java.util.Map;

public class UserCenterResetPwdActivity extends BaseActivity {

    private EditText gsResetPwdOldPwd;

    private EditText gsResetPwdNewPwd;

    private EditText gsResetPwdConfirmPwd;

    private TextView gsResetPwdAccountId;

    private TextView gsResetPwdAccountIdTip;

    private LinearLayout gsResetPwdAccountIdTipParent;


    private void initView() {
        //密码
        gsResetPwdOldPwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_old_pwd"));

        //新密码
        gsResetPwdNewPwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_new_pwd"));

        //重复新密码
        gsResetPwdConfirmPwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_confirm_pwd"));

        gsResetPwdAccountId = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_account_id"));

        gsResetPwdAccountIdTip = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_account_id_tip"));

        // The row is looked up under the id gs_id_tv_title_user_email_layout. It is hidden only
        // when is9966PlatForm() is true and shown otherwise.
        gsResetPwdAccountIdTipParent = findViewById(ResourceUtil.getId(this, "gs_id_tv_title_user_email_layout"));
        if (GameModel.getCurrentPlatform().is9966PlatForm()){
            gsResetPwdAccountIdTipParent.setVisibility(View.GONE);
        } else {
            gsResetPwdAccountIdTipParent.setVisibility(View.VISIBLE);
        }

        String email = getIntent().getStringExtra("email");
        String tel = getIntent().getStringExtra("tel");
        // Email takes priority over tel. When both are empty, the label and value keep whatever
        // the layout defines.
        if (!TextUtils.isEmpty(email)) {
            gsResetPwdAccountIdTip.setText(ResourceUtil.getStringId(this, "gs_string_account_email_id"));
            gsResetPwdAccountId.setText(email);
        } else if (!TextUtils.isEmpty(tel)) {
            gsResetPwdAccountIdTip.setText(ResourceUtil.getStringId(this, "gs_string_account_tel_number"));
            gsResetPwdAccountId.setText(tel);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_user_center_reset_pwd"));

        // initView must follow setContentView, because each findViewById depends on the inflated
        // layout.
        initView();
    }

    public void submit(View view) {
        String oldPwd = gsResetPwdOldPwd.getText().toString();
        String newPwd = gsResetPwdNewPwd.getText().toString();
        String cnfmPwd = gsResetPwdConfirmPwd.getText().toString();
        // The checks run in this order: all three fields filled, each passing
        // CommonUtils.checkPassword, new differing from old, and confirmation matching new. So an
        // empty confirmation field reports the empty-input toast even when old and new are
        // otherwise valid.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(cnfmPwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd")));

            return;
        }

        if (!CommonUtils.checkPassword(oldPwd) || !CommonUtils.checkPassword(newPwd) || !CommonUtils.checkPassword(cnfmPwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_pwd_must_be_correct_length")));
            return;
        }

        // This test comes before the match test. Entering the old password as both new and
        // confirmation therefore reports "must be different", not a mismatch.
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_new_pwd_must_be_different")));
            return;
        }

        if (!newPwd.equals(cnfmPwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different")));
            return;
        }

        // The access key comes from the intent, not from UserModel. If the extra is missing,
        // getStringExtra yields null and that is passed to the task.
        String accessKey = getIntent().getStringExtra("access_key");
        UserCenterResetPwdTask userCenterResetPwdTask = new UserCenterResetPwdTask();
        // The confirmation is sent along with the new password even though the two are already
        // known to be equal at this point.
        userCenterResetPwdTask.execute(oldPwd, newPwd, cnfmPwd, accessKey, new BasicHttpCallback(this) {
            @Override
            public void onRequestFailed(int errorCode, String msg, Map<String, Object> map) {
                ToastUtils.showToast(msg);
            }

            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                Router.getInstance().build("/userCenter/UserCenterResetPwdSuccessActivity").navigation();
            }
        });
    }
}
