/*
 * Shows the screen reached after a registration email has been sent, lets the user confirm the
 * address, and lets them resend the email behind a 60-second cooldown. nextStep posts the held
 * ticket, plus the email and email type from the launching intent, to the mail check endpoint. On
 * success it either completes a guest upgrade (clears the cached guest key and sets the stored
 * user's login type to 0) or saves the newly registered user; it then calls finishAll and routes
 * to a success page. sendEmail repeats the registration request with the intent's email, password,
 * type and access key, and a returned ticket replaces emailTicket and restarts the countdown. The
 * countdown state in count and scheduledExecutorService is shared by startCountDown, its UI-thread
 * ticks and onDestroy.
 */
package com.gs.android.accountreg.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountreg.net.EmailRegistrationTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EmailRegConfirmActivity extends BaseActivity {

    private TextView tvSendAgain;
    /**
     * The button label as laid out, kept so each tick can append the seconds suffix and the plain
     * label can be restored when the countdown ends.
     */
    private String originText;
    /**
     * Reassigned by every startCountDown call; onDestroy shuts down whichever executor it holds at
     * that point.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Seconds still shown on the resend button; each tick displays it and then decrements it, and
     * it is reset to 60 once it reaches 0.
     */
    private int count = 60;
    /**
     * Starts as the ticket of the first email and is replaced whenever a resend returns a new one;
     * nextStep always sends the latest value.
     */
    private String emailTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext,"gs_activity_email_reg_confirm"));
        tvSendAgain = findViewById(ResourceUtil.getId(mContext,"gs_id_tv_send_email_again"));
        originText = (String) tvSendAgain.getText();
        //邮件第一次发送的ticket
        emailTicket = getIntent().getStringExtra("email_ticket");
        // An email has already gone out before this screen opens, so resending is locked from the
        // start.
        startCountDown();
    }


    public void back(View view) {
        finish();
    }

    public void nextStep(View view) {
        String email = getIntent().getStringExtra("email");
        String emailType = getIntent().getStringExtra("email_type");
        // The email and email type are read from the intent on every click, so they match what the
        // previous screen registered.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/mail.check",
                ParamsBuilder.builder()
                        .newParam("email_ticket", emailTicket)
                        .newParam("email", email)
                        .newParam("email_type", emailType)
                        .build(), new SimpleHttpCallback<User>(User.class, this) {
                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> dataMap) {
                        ToastUtils.showToast(message);
                        // The same intent flag that chose the email type on the previous screen
                        // decides which statistics are reported here.
                        boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
                        if (touristUpgrade) {
                            CollectionApi.bind(false, 0, code, message);
                            TrackDataApi.guestUpgradeResult("3", false, code, message);
                        } else {
                            CollectionApi.reg(false, 0, code, message);
                            Map<String, String> data = new HashMap<>();
                            // In register_result, "2" marks a failed registration and "1" (in the
                            // success branch) a successful one.
                            data.put("result", "2");
                            data.put("code", "0");
                            data.put("message", "");
                            TrackDataApi.pageViewEvent("register", "register_result", data);
                        }
                    }

                    @Override
                    public void onRequestSuccess(User user) {
                        boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
                        // For a guest upgrade, the returned user is not saved; the already stored
                        // current user is updated and saved again instead.
                        if (touristUpgrade) {
                            // 删除缓存账号
                            new TouristUtils().deleteCachedTouristAccessKey(EmailRegConfirmActivity.this.mContext, GameModel.getAppId());
                            //修改用户登陆类型的缓存
                            User currentUser = UserModel.getInstance().getUser();
                            if (currentUser != null) {
                                currentUser.setLoginType(0);
                            }
                            // 游客升级成功后，更新用户登录信息
                            UserModel.getInstance().saveUser(currentUser);
                            CollectionApi.bind(true, 0, 0, "");
                            TrackDataApi.guestUpgradeResult("3", true, 0, "");
                            //直接finish
                            finishAll();
                            // 游客升级成功页面绑定-用户中心或者充值页跳转后，绑定成功页面关闭跳回用户中心或充值页面
                            Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                                    .navigation();
                        } else {
                            // Login type 0 is set before saving, the same value the upgrade branch
                            // writes to the existing user.
                            user.setLoginType(0);
                            //游客没有登陆直接注册成功
                            UserModel.getInstance().saveUser(user);
                            CollectionApi.reg(true, 0, 0, "");
                            Map<String, String> data = new HashMap<>();
                            data.put("result", "1");
                            data.put("code", "0");
                            data.put("message", "");
                            TrackDataApi.pageViewEvent("register", "register_result", data);
                            // finishAll runs before navigation, so the success page is opened
                            // last.
                            finishAll();
                            // 邮箱注册成功页面
                            Router.getInstance().build("/emailRegistration/EmailRegSuccess").navigation();
                        }
                    }
                });
    }

    public void sendEmail(View view) {
        // A click starts without a captcha token; the token is only supplied on the retry made
        // after code 200007.
        sendEmail(view, null);
    }

    public void sendEmail(View view, String token) {
        EmailRegistrationTask emailRegistrationTask = new EmailRegistrationTask();
        final String access_key = getIntent().getStringExtra("access_key");
        final String emailType = getIntent().getStringExtra("email_type");
        // Password and access key come from the intent because the registration screen forwarded
        // them, so a resend repeats the original request.
        emailRegistrationTask.execute(getIntent().getStringExtra("email"), getIntent().getStringExtra("pwd"), token, emailType, access_key, new BasicHttpCallback(this) {
            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> dataMap) {
                // Code 200007 with data asks for a captcha; a solved captcha calls sendEmail again
                // with its token, and any other failure only shows the message.
                if (code == 200007 && dataMap != null) {
                    RecaptchaManager.recaptcha(dataMap, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String token) {
                            sendEmail(view, token);
                        }
                        // A failed or abandoned captcha ends the attempt silently, with no toast.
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
                // The countdown restarts only when a new ticket arrives; a success without
                // email_ticket leaves the button as it is.
                if (dataMap != null && dataMap.containsKey("email_ticket")) {
                    emailTicket = (String) dataMap.get("email_ticket");
                    startCountDown();
                }
            }
        });
    }

    private void startCountDown() {
        //倒计时60s，每隔1000ms执行一次run()方法
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once (delay 0) and then every 1000 ms, so the label goes from
        // "(60s)" down to "(0s)" and is restored on the 61st tick, about 60 seconds in.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The tick runs on the executor thread, but views may only be changed on the UI
                // thread, so the work is posted there.
                EmailRegConfirmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSendAgain.setText(originText + "(" + count + "s)");
                        tvSendAgain.setTextColor(Color.GRAY);
                        tvSendAgain.setEnabled(false);
                        // At 0 the "(0s)" text set just above is replaced straight away by the
                        // plain label, the button is enabled again and count is reset so the next
                        // countdown starts at 60.
                        if (count == 0) {
                            tvSendAgain.setText(originText);
                            int resourceId = ResourceUtil.getColorId(EmailRegConfirmActivity.this, "gs_color_main");
                            int textColor;
                            // Context.getColor(int) exists only from API 23 (M); older versions
                            // use the Resources method.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                textColor = getColor(resourceId);
                            } else {
                                textColor = getResources().getColor(resourceId);
                            }
                            tvSendAgain.setTextColor(textColor);
                            // Shutting down cancels the periodic task, so no further ticks are
                            // scheduled.
                            scheduledExecutorService.shutdown();
                            tvSendAgain.setEnabled(true);
                            count = 60;
                            return;
                        }
                        count--;
                    }
                });
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic ticks so they no longer post label updates for a destroyed activity.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }
}
