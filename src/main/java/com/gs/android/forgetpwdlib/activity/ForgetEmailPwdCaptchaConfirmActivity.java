/*
 * Confirms a password-reset email by posting the email ticket, address and type taken from the
 * launching intent to a check endpoint; on success it routes to the reset screen with that ticket
 * and the from_upgrade flag, then closes itself. When the screen opens, a 60-second countdown
 * disables the resend label. Resending posts the intent's image token and captcha. A 200007
 * failure that carries extra data starts a recaptcha and retries with the ticket it returns. A
 * successful resend replaces emailTicket and restarts the countdown, so nextStep always checks the
 * newest ticket.
 */
package com.gs.android.forgetpwdlib.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ForgetEmailPwdCaptchaConfirmActivity extends BaseActivity {

    private String emailTicket;
    private String email;
    private String emailType;

    private TextView tvSendAgain;

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Seconds left on the resend lock; it is put back to 60 when a countdown ends, so the next
     * countdown starts from the full value.
     */
    private int count = 60;

    /**
     * Label text read in onCreate before the first tick adds the "(Ns)" suffix, so it can be
     * restored when the countdown ends.
     */
    private String originText;

    /**
     * Ticks once per second on a new single-thread executor, starting at once, and posts each tick
     * to the UI thread because views may only be touched there. The first tick shows "(60s)" and
     * lowers count to 59. The label steps down to "(1s)", and the 61st tick, 60 seconds after
     * start, finds count at 0 and restores the label.
     */
    private void startCountDown(){
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSendAgain.setText( originText + "(" + count+"s)");
                        tvSendAgain.setTextColor(Color.GRAY);
                        tvSendAgain.setEnabled(false);
                        // At zero the "(0s)" text set just above is replaced at once. The main
                        // colour and the click are restored, the executor is stopped and count is
                        // reset.
                        if (count == 0){
                            tvSendAgain.setText(originText);
                            int color = -1;
                            // Context.getColor exists only from API 23; older devices go through
                            // Resources.getColor.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                 color = getColor(ResourceUtil.getColorId(ForgetEmailPwdCaptchaConfirmActivity.this,"gs_color_main"));
                            }else {
                                 color = getResources().getColor(ResourceUtil.getColorId(ForgetEmailPwdCaptchaConfirmActivity.this,"gs_color_main"));
                            }
                            tvSendAgain.setTextColor(color);
                            scheduledExecutorService.shutdown();
                            tvSendAgain.setEnabled(true);
                            count = 60;
                            return;
                        }
                        count--;
                    }
                });
            }
        },0,1000, TimeUnit.MILLISECONDS);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Sends the current emailTicket, which a successful resend may have replaced.
     */
    public void nextStep(View view) {

        NetworkUtil.execute(Host.loginHost, "/gapi/client/mail.check", ParamsBuilder.builder()
                .newParam("email_ticket",emailTicket)
                .newParam("email",email)
                .newParam("email_type",emailType)
                .build(),new BasicHttpCallback(this){

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> map) {
                ToastUtils.showToast(message);

                Map<String, String> params = new HashMap<>();
                // Result "2" marks a failed check in tracking and carries the server code and
                // message; the success path sends "1" with code "0".
                params.put("result", "2");
                params.put("code", String.valueOf(code));
                params.put("message", message);

                TrackDataApi.pageViewEvent("pwd", "email_verify_result", params);
            }

            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                // Passes from_upgrade through so the success screen at the end of the flow can
                // pick where to return.
                Router.getInstance().build("/forgetPwd/ForgetPwdResetPwdActivity")
                        .withString("email_ticket",emailTicket)
                        .withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade",false) )
                        .navigation();


                Map<String, String> params = new HashMap<>();
                params.put("result", "1");
                params.put("code", "0");
                params.put("message", "");

                TrackDataApi.pageViewEvent("pwd", "email_verify_result", params);

                // Finishing after navigating keeps this screen out of the back stack.
                finish();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_captcha_confirm"));
        emailTicket = getIntent().getStringExtra("email_ticket");
        email = getIntent().getStringExtra("email");
        emailType = getIntent().getStringExtra("email_type");
        tvSendAgain = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_send_email_again"));
        // Captured before startCountDown, which rewrites the label on its first tick.
        originText = (String) tvSendAgain.getText();
        startCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executor is null only if onCreate never reached startCountDown; shutting it down
        // stops further ticks touching this finished screen.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * One-argument form for the layout's click handler; it sends no recaptcha ticket.
     */
    public void sendEmail(View view) {
        sendEmail(view, null);
    }

    /**
     * The token and captcha come from the intent on every call, so a retry after recaptcha resends
     * the same values plus the new ticket.
     */
    public void sendEmail(final View view, String ticket) {
        Map<String, String> params = new HashMap<>();
        String token = getIntent().getStringExtra("img_token");
        String captcha = getIntent().getStringExtra("captcha");
        params.put("email", email);
        params.put("img_token", token);
        params.put("email_type", emailType);
        params.put("captcha", captcha);

        // A ticket is present only on a retry from the recaptcha callback below.
        if (!TextUtils.isEmpty(ticket)){
            params.put("ticket",ticket);
        }

        String url = GameModel.getCurrentPlatform().getMailSendUrl();
        NetworkUtil.execute(Host.loginHost, url, params, new BasicHttpCallback(this) {

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> extraData) {

                // Only code 200007 with extra data goes to recaptcha. Every other failure just
                // shows the server message.
                if(code == 200007 && extraData != null){
                    RecaptchaManager.recaptcha(extraData, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String ticket) {
                            sendEmail(view,ticket);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }else {
                    ToastUtils.showToast(message);
                }


            }

            @Override
            public void onRequestSuccess(Map<String, Object> extraData) {

                // If the success data is null, the old ticket stays in use and no new countdown
                // starts.
                if (extraData != null){
                    emailTicket = (String) extraData.get("email_ticket");

                    startCountDown();
                }
            }

        });

    }
}
