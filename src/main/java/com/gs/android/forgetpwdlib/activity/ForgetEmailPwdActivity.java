/*
 * First step of password recovery by email: it loads an image captcha, checks the typed email and
 * captcha, asks the server to send an email code, then routes to the confirmation screen.
 * getCaptcha stores the image token in imgToken and loads the picture with this activity as the
 * image callback. That callback's onSuccess and onError swap between the image and the refresh
 * view. nextStep sends the current imgToken. When the server answers with error 200007, nextStep
 * runs a reCAPTCHA challenge and calls itself again with the returned ticket.
 */
package com.gs.android.forgetpwdlib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.commonlib.toast.ToastUtils;
import com.base.imageloader.Callback;
import com.base.imageloader.ImageLoader;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.CommonUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.GSPopupWindow;

import java.util.HashMap;
import java.util.Map;

public class ForgetEmailPwdActivity extends BaseActivity implements View.OnClickListener, GSPopupWindow.ListItemSelectListener, Callback {

    private EditText gsIdEtUser;

    private View gsIdInputCaptchaRefresh;

    private ImageView gsIdInputCaptchaImg;

    private EditText gsIdEtCaptcha;

    private View gsIdLayoutInputEmail;

    // 图片的验证码token
    private String imgToken;

    /**
     * Runs on create and on taps of the image or the refresh view; each successful response
     * replaces imgToken, so later requests send the token of the most recent captcha.
     */
    private void getCaptcha() {
        NetworkUtil.execute(Host.loginHost,
                "/gapi/client/img/captcha", null,
                new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(final Map<String, Object> map) {
                        if (null != map) {
                            String imgUrl = (String) map.get("img_url");
                            imgToken = (String) map.get("img_token");
                            ImageLoader.getInstance(ForgetEmailPwdActivity.this).load(imgUrl).into(gsIdInputCaptchaImg, ForgetEmailPwdActivity.this);
                        }
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String errorMsg, Map<String, Object> map) {
                        // A failed captcha request shows the refresh view so the user can retry.
                        gsIdInputCaptchaRefresh.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initView() {
        gsIdEtUser = findViewById(ResourceUtil.getId(this, "gs_id_et_user"));
        gsIdInputCaptchaRefresh = findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_refresh"));
        // INVISIBLE keeps the refresh view's layout space while it stays hidden until a load
        // fails.
        gsIdInputCaptchaRefresh.setVisibility(View.INVISIBLE);
        gsIdEtCaptcha = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));
        gsIdLayoutInputEmail = findViewById(ResourceUtil.getId(this, "gs_id_layout_input_email"));
        gsIdInputCaptchaImg = findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_img"));
        gsIdInputCaptchaImg.setOnClickListener(this);
        gsIdInputCaptchaRefresh.setOnClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Starts without a reCAPTCHA ticket; the two-argument form is re-entered after a successful
     * challenge.
     */
    public void nextStep(final View view) {
        nextStep(view, null);
    }

    public void nextStep(final View view, String recaptchaTicket) {

        final String email = gsIdEtUser.getText().toString();
        final String emailCaptcha = gsIdEtCaptcha.getText().toString();

        // Checks run in order: empty email, email format, then empty captcha. The first failure
        // shows a toast and returns before any tracking or request.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_email")));
            return;
        }

        if (!CommonUtils.checkEmail(email)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_correct_email")));
            return;
        }

        if (TextUtils.isEmpty(emailCaptcha)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_image_captcha")));
            return;
        }

        TrackDataApi.clickEvent("pwd", "email_retrieve");

        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        // If no captcha response has succeeded yet, imgToken is still null and is put in the map
        // as null.
        map.put("img_token", imgToken);// 图片验证的token

        map.put("email_type", "1");
        map.put("captcha", emailCaptcha);

        // Recaptcha verification
        if (!TextUtils.isEmpty(recaptchaTicket)) {
            map.put("ticket", recaptchaTicket);
        }

        // The send endpoint comes from the current platform in GameModel, while the host is the
        // login host.
        String url = GameModel.getCurrentPlatform().getMailSendUrl();

        NetworkUtil.execute(Host.loginHost, url, map, false, new BasicHttpCallback(this) {

            @Override
            public void onRequestSuccess(final Map<String, Object> map) {
                if (null != map) {
                    String emailTicket = (String)(map.get("email_ticket"));
                    // The confirmation screen gets the same email, token, type and captcha plus
                    // the server's email_ticket. It also inherits this screen's from_upgrade flag,
                    // which defaults to false.
                    Router.getInstance()
                            .build("/forgetPwd/ForgetEmailPwdCaptchaConfirmActivity")
                            .withString("email", email)
                            .withString("img_token", imgToken)// 图片验证的token
                            .withString("email_type", "1")
                            .withString("email_ticket", emailTicket)
                            .withString("captcha", emailCaptcha)
                            .withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false))

                            .navigation();
                }
            }


            @Override
            public void onRequestFailed(int errorCode, String errorMsg, Map<String, Object> map) {
                // Error 200007 with a response map starts reCAPTCHA; on success nextStep runs
                // again with the same view and the new ticket, rereading both input fields. Any
                // other failure shows the server message.
                if (errorCode == 200007 && map != null) {
                    RecaptchaManager.recaptcha(map, new RecaptchaResultCallBack() {
                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onSuccess(String ticket) {
                            ForgetEmailPwdActivity.this.nextStep(view, ticket);
                        }
                    });
                }else{
                    ToastUtils.showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the captcha image and the refresh view fetch a new captcha.
        if (v.equals(gsIdInputCaptchaImg)) {
            getCaptcha();
        }else if(v.equals(gsIdInputCaptchaRefresh)){
            getCaptcha();
        }
    }

    @Override
    public void onItemSelect(String text) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_for_email"));
        initView();
        getCaptcha();
        TrackDataApi.pageViewEvent("pwd", "pwd");
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        // A loaded image removes the refresh view with GONE and shows the picture.
        gsIdInputCaptchaRefresh.setVisibility(View.GONE);
        gsIdInputCaptchaImg.setVisibility(View.VISIBLE);
        gsIdInputCaptchaImg.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Exception e) {
        // A failed image load hides the image and brings back the refresh view.
        gsIdInputCaptchaRefresh.setVisibility(View.VISIBLE);
        gsIdInputCaptchaImg.setVisibility(View.GONE);
    }
}
