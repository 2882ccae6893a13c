/*
 * Takes a new password typed twice and, for the email flow, passes both entries with the intent's
 * email_ticket to ResetEmailPwdTask. Empty fields or mismatched entries only show a toast. When
 * the intent carries an sms_ticket, nothing is sent. On success it opens the success screen,
 * forwarding from_upgrade, records the result and finishes.
 */
package com.gs.android.forgetpwdlib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.forgetpwdlib.model.ResetEmailPwdTask;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdResetPwdActivity extends BaseActivity {

    private EditText gsIdPwd1;
    private EditText gsIdPwd2;

    private void initView() {
        gsIdPwd1 = findViewById(ResourceUtil.getId(mContext, "gs_id_pwd1"));
        gsIdPwd2 = findViewById(ResourceUtil.getId(mContext, "gs_id_pwd2"));
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_reset_pwd"));
        initView();

        // Records that the email reset page was shown.
        TrackDataApi.pageViewEvent("pwd", "email_pwd");
    }

    public void resetConfirm(View view) {
        String pwd1 = gsIdPwd1.getText().toString();
        String pwd2 = gsIdPwd2.getText().toString();
        // Emptiness is checked before equality, so two empty fields give the "please input" toast
        // and not the mismatch one.
        if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2)) {
            if (pwd1.equals(pwd2)) {
                String sms_ticket = getIntent().getStringExtra("sms_ticket");
                if (!TextUtils.isEmpty(sms_ticket)) {//手机找回密码，此处不处理

                } else {//邮箱忘记密码
                    String emailTicket = getIntent().getStringExtra("email_ticket");
                    // Both entries are sent even though they match, since the task encrypts each
                    // and posts them as pwd and re_pwd.
                    new ResetEmailPwdTask().execute(pwd1, pwd2, emailTicket, new BasicHttpCallback(this) {

                        @Override
                        public void onRequestFailed(int code, String message, Map<String, Object> extraData) {
                            Map<String, String> params = new HashMap<>();
                            // Failure is tracked as result "2" with the server code and message
                            // before the toast.
                            params.put("result", "2");
                            params.put("code", String.valueOf(code));
                            params.put("message", message);

                            TrackDataApi.pageViewEvent("pwd", "email_retrieve_result", params);

                            ToastUtils.showToast(message);
                        }

                        @Override
                        public void onRequestSuccess(Map<String, Object> extraData) {

                            Router.getInstance().build("/forgetPwd/ForgetPwdResetSuccessActivity")
                                    .withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade",false))
                                    .navigation();


                            Map<String, String> params = new HashMap<>();
                            params.put("result", "1");
                            params.put("code", "0");
                            params.put("message", "");

                            TrackDataApi.pageViewEvent("pwd", "email_retrieve_result", params);

                            // Closes this screen so back does not return to a password form whose
                            // ticket has already been used.
                            finish();
                        }
                    });
                }

            } else {
                ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different")));
            }
        } else {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd")));
        }

    }
}
