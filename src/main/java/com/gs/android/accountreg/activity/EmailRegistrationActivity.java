/*
 * Collects an email name, a domain suffix chosen from a popup of configured suffixes, and a
 * password, then requests a registration email. nextStep checks the input and picks email type "0"
 * for a plain registration, or "2" with the stored user's access key when the intent flags a guest
 * upgrade. When the server returns a ticket, it routes to the confirm screen with everything that
 * screen needs to check the mail or resend it. Server code 200007 triggers a captcha, and nextStep
 * is rerun with its token. Page views and return clicks are tracked.
 */
package com.gs.android.accountreg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountreg.net.EmailRegistrationTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.GSPopupWindow;

import java.util.Map;

public class EmailRegistrationActivity extends BaseActivity implements View.OnClickListener, GSPopupWindow.ListItemSelectListener {

    private View gsIdInputEmailSuffixLayout;
    private EditText gsIdEtUser;
    private EditText gsIdEtPwd;
    private View gsIdLayoutInputEmail;
    private TextView gsIdInputEmailSuffix;
    /**
     * Stays null when no SDK config is loaded, which is why onClick checks it before showing the
     * list.
     */
    private GSPopupWindow gsPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext,"gs_activity_email_registration"));
        initView();
        TrackDataApi.pageViewEvent("register", "register");
    }

    private void initView() {
        gsIdInputEmailSuffixLayout = findViewById(ResourceUtil.getId(this,"gs_id_input_email_suffix_layout"));
        gsIdEtUser = findViewById(ResourceUtil.getId(this,"gs_id_et_user"));
        gsIdEtPwd = findViewById(ResourceUtil.getId(this,"gs_id_et_pwd"));
        gsIdLayoutInputEmail = findViewById(ResourceUtil.getId(this,"gs_id_layout_input_email"));
        gsIdInputEmailSuffix = findViewById(ResourceUtil.getId(this,"gs_id_input_email_suffix"));
        gsIdInputEmailSuffixLayout.setOnClickListener(this);
        // Without a config, neither a default suffix nor a popup is set up, so the suffix keeps
        // the text from the layout.
        if (GameModel.sdkConfig == null) {
            return;
        }
        // 默认邮箱后缀以使用配置接口中返回的第一个
        if (GameModel.sdkConfig.getConfigEmailList() != null && !GameModel.sdkConfig.getConfigEmailList().isEmpty()) {
            // The first configured suffix becomes the default.
            gsIdInputEmailSuffix.setText(GameModel.sdkConfig.getConfigEmailList().get(0));
        }
        // The popup size of 260 by 160 dp is converted to pixels for the current screen density.
        gsPopupWindow = new GSPopupWindow(this, DensityUtil.dip2px(this, 260), DensityUtil.dip2px(this, 160), GameModel.sdkConfig.getConfigEmailList(), this);
        gsPopupWindow.setOutsideTouchable(true);
    }

    public void back(View view) {
        TrackDataApi.clickEvent("register", "return");
        finish();
    }

    public void nextStep(View view) {
        nextStep(view, null);
    }

    /**
     * token is null on the first attempt and holds the captcha result on the retry.
     */
    public void nextStep(final View view, String token) {
        // The address is the typed name followed directly by the displayed suffix text, so the
        // name must not contain the suffix itself.
        final String email = gsIdEtUser.getText().toString() + gsIdInputEmailSuffix.getText().toString();
        final String pwd = gsIdEtPwd.getText().toString();
        // Only the typed name is checked for emptiness; the suffix text alone would otherwise make
        // the combined address non-empty.
        if (TextUtils.isEmpty(gsIdEtUser.getText().toString())) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this,"gs_string_please_input_email")));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this,"gs_string_please_input_pwd")));
            return;
        }
        EmailRegistrationTask emailRegistrationTask = new EmailRegistrationTask();
        //EmailRegistrationTask  execute(参数1:邮箱,参数2:密码,参数3:人机验证token,参数4:邮件类型,参数5:access_key,参数6:回调);
        //需对最终的email进行trim操作
        final boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
        // "0" is the plain registration type, and access_key stays null in that case.
        String emailType = "0";
        String access_key = null;//true 为游客升级邮箱注册
        if (touristUpgrade) {
            emailType = "2";
            User user = UserModel.getInstance().getUser();
            // When no user is stored, an empty access key is sent instead of null.
            access_key = user != null ? user.getAccessKey() : "";
        }
        // Final copies are needed because the anonymous callback below reads them.
        final String finalEmailType = emailType;
        final String finalAccessKey = access_key;
        emailRegistrationTask.execute(email.trim(), pwd, token, emailType, access_key, new BasicHttpCallback(this) {
            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> dataMap) {
                // A solved captcha reruns the whole nextStep, including validation, with the new
                // token; a failed captcha does nothing.
                if (code == 200007 && dataMap != null) {
                    RecaptchaManager.recaptcha(dataMap, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            nextStep(view, token);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                } else {
                    ToastUtils.showToast(msg);
                }
            }

            @Override
            public void onRequestSuccess(Map<String, Object> dataMap) {
                // A success without email_ticket leaves the user on this screen with no feedback.
                if (dataMap != null && dataMap.containsKey("email_ticket")) {
                    String email_ticket = (String) dataMap.get("email_ticket");
                    // Password, access key and email type are forwarded so the confirm screen can
                    // resend the same request, and the upgrade and pay extras are passed on for
                    // its routing after success.
                    Router.getInstance().build("/emailRegistration/EmailRegConfirmActivity").withString("email", email)
                            .withString("email_type", finalEmailType).withString("email_ticket", email_ticket)
                            .withBoolean("touristUpgrade", touristUpgrade)
                            .withString("email_type", finalEmailType).withString("access_key", finalAccessKey).withString("pwd", pwd)
                            .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                            .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key reports the same return click as the on-screen back button.
        super.onBackPressed();
        TrackDataApi.clickEvent("register", "return");
    }


    @Override
    public void onClick(View v) {
        if (v.equals(gsIdInputEmailSuffixLayout)) {
            if (gsPopupWindow == null) {
                return;
            }
            // The list drops down under the whole email input row, not under the suffix view that
            // was tapped.
            gsPopupWindow.showAsDropDown(gsIdLayoutInputEmail);
        }

    }

    @Override
    public void onItemSelect(String data) {
        // The chosen suffix becomes part of the address the next time nextStep builds it.
        gsIdInputEmailSuffix.setText(data);
    }
}
