/*
 * Shows a welcome-back screen after login, greeting the current user by name, and closes it by
 * itself three seconds later. onCreate loads the layout and fills in the greeting. It then posts a
 * delayed message to a main-looper handler and records a page-view event tagged with a mapped
 * login-type code. When the message arrives, handleMessage calls loginSuccess, which reports the
 * login, requests network-probe config, logs the outcome and finishes. switchAccount cancels that
 * pending message before opening the login menu, so the success path never runs for an account the
 * user is leaving.
 */
package com.gs.android.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.Base64;
import com.gs.android.base.utils.ResourceUtil;
import com.calvalio.networkprobe.GscNetworkProbeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录成功欢迎页面
 */
public class WelcomeActivity extends BaseActivity implements Handler.Callback {


    private RelativeLayout rlWelcomeRoot;
    private TextView tvGsWelName;
    private Handler handler;
    /**
     * Transition resources passed to overridePendingTransition in finish; this class never assigns
     * them, so they stay 0 (no animation) unless a subclass sets them.
     */
    protected int mEnterAnimation;
    protected int mExitAnimation;

    /**
     * The only message code posted or handled here; it triggers loginSuccess.
     */
    private static final int EVENT_LOGIN_SUCCESS = 1000;


    @Override
    public void onBackPressed() {
        //欢迎页面忽略返回键
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_welcome"));
        // Bound to the main looper with this activity as callback, so the delayed message runs
        // loginSuccess on the UI thread; it must exist before initEvent posts to it.
        handler = new Handler(Looper.getMainLooper(), this);

        initView();
        initEvent();

        User user = UserModel.getInstance().getUser();
        // Without a user, nothing is saved or tracked; exceptions are caught so a tracking or
        // storage failure cannot abort onCreate.
        if (null != user) {
            try {
                int loginType = user.getLoginType();
                new SimpleDataModel(
                        GameModel.getApplicationContext()).saveLastLoginType(String.valueOf(loginType));
                Map<String, String> customParam = new HashMap<>();
                customParam.put("type", getLoginType(loginType));
                TrackDataApi.pageViewEvent("greet", "greet", customParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the stored login type to the tracking code: 0 gives "6", 1 gives "7", 3 gives "1", 5
     * gives "4"; any other value, such as 2 or 4, gives "-1".
     */
    private String getLoginType(int loginType) {
        String result = "-1";
        switch (loginType) {
            case 0:
                result = "6";
                break;
            case 1:
                result = "7";
                break;
            case 3:
                result = "1";
                break;
            case 5:
                result = "4";
                break;
            default:
                break;
        }
        return result;
    }

    private void initView() {
        rlWelcomeRoot = findViewById(ResourceUtil.getId(mContext, "rl_gs_welcome_root"));
        tvGsWelName = findViewById(ResourceUtil.getId(mContext, "tv_gs_wel_name"));
        User user = UserModel.getInstance().getUser();
        String welcomeBack = getString(ResourceUtil.getStringId(this, "gs_string_welcome_back"));
        if (user != null) {
            // The name and the localized text are joined with a comma, e.g. name "Ann" and text
            // "welcome back" give "Ann,welcome back"; with no user only the text is shown.
            tvGsWelName.setText(user.getuName() + "," + welcomeBack);
        } else {
            tvGsWelName.setText(welcomeBack);
        }

    }

    private void initEvent() {
        // The screen stays up for 3000 ms before the login is reported, unless switchAccount
        // removes this message first.
        handler.sendEmptyMessageDelayed(EVENT_LOGIN_SUCCESS, 3000);
    }

    private void loginSuccess() {
        // The user is read again when the message fires rather than reused from onCreate, so this
        // reflects the current session.
        User user = UserModel.getInstance().getUser();
        if (null != user) {
            GSCallbackHelper.onLoginSuccess(user);
            GscNetworkProbeHelper.requestConfig(GameModel.getApplicationContext(),
                    Host.contractsConfigHost, GameModel.getAppId(),
                    user.getUid(), GameModel.getUdid());
            // Action code 7020 marks a reported login; the user name is logged Base64-encoded, or
            // as an empty string when it is empty. Code 7021 marks the no-user case.
            CollectionApi.simpleLogWithAction("welcome",
                    true, 7020,
                    TextUtils.isEmpty(user.getuName()) ? "" : Base64.encode(user.getuName().getBytes()));
        } else {
            CollectionApi.simpleLogWithAction("welcome",
                    false, 7021,
                    "user is mull");
        }
        // Reached in both branches, so the screen always closes once the delay ends.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the transition applies to this activity's closing.
        overridePendingTransition(mEnterAnimation, mExitAnimation);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EVENT_LOGIN_SUCCESS) {
            loginSuccess();
        }
        // Returns true for every message, so each one counts as handled even when its code is not
        // EVENT_LOGIN_SUCCESS.
        return true;
    }


    public void switchAccount(View view) {
        // Removing the pending message first stops loginSuccess from firing after the user has
        // chosen another account; the activity finishes even if navigation throws.
        handler.removeMessages(EVENT_LOGIN_SUCCESS);
        try {
            TrackDataApi.pageViewEvent("greet", "switch");
            Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
