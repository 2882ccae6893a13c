/*
 * Shows a login menu whose Apple, Google, account and tourist entries are shown or hidden from
 * GameModel.sdkConfig, and marks the entry that matches the stored last login type. The four login
 * handlers share one click timestamp, so a tap within a second of the last accepted tap is
 * ignored. An accepted tap records the chosen account type and routes to the matching login
 * screen. Tourist login first looks for a cached tourist access key and falls back to a fresh
 * tourist login. Closing or pressing back logs out and reports a cancelled login to the game
 * callback.
 */
package com.gs.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.touristloginlib.TouristLoginHelper;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BaseTouristCacheLoginActivity;

public class LoginMenuActivity extends BaseTouristCacheLoginActivity {

    /**
     * Last accepted tap time in milliseconds, shared by all four login handlers, with 0 meaning no
     * tap yet. Example: a tourist tap at 5000 is accepted, a Google tap at 5800 is dropped (800 is
     * not above 1000), and a tap at 6100 is accepted.
     */
    private long firstClicked;
    private View gsLayoutIdAccountLogin;
    private View gsLayoutIdTouristLogin;
    private View gsLayoutIdGoogleLogin;
    private View gsLayoutIdAppleLogin;
    private TextView gsTvIdAppleLoginMark;
    private TextView gsTvIdGoogleLoginMark;
    private TextView gsTvIdAccountLoginMark;
    private TextView gsTvIdTouristLoginMark;
    /**
     * Created only when tourist login finds no cached key, and released in onDestroy.
     */
    private TouristLoginHelper touristLoginHelper;

    private void initEvent() {
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; ids are
     * resolved by resource name.
     */
    private void initView() {
        gsLayoutIdAppleLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_apple_login"));
        gsLayoutIdGoogleLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_google_login"));
        gsLayoutIdAccountLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_account_login"));
        gsLayoutIdTouristLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_tourist_login"));

        gsTvIdAppleLoginMark = findViewById(ResourceUtil.getId(this, "gs_tv_id_apple_login_mark"));
        gsTvIdGoogleLoginMark = findViewById(ResourceUtil.getId(this, "gs_tv_id_google_login_mark"));
        gsTvIdAccountLoginMark = findViewById(ResourceUtil.getId(this, "gs_tv_id_account_login_mark"));
        gsTvIdTouristLoginMark = findViewById(ResourceUtil.getId(this, "gs_tv_id_tourist_login_mark"));

        // A null sdkConfig counts as disabled, so each entry is hidden when no config has been
        // loaded.
        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigEnableAppleLogin()) {
            gsLayoutIdAppleLogin.setVisibility(View.VISIBLE);
        } else {
            gsLayoutIdAppleLogin.setVisibility(View.GONE);
        }

        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigEnableGoogleLogin()) {
            gsLayoutIdGoogleLogin.setVisibility(View.VISIBLE);
        } else {
            gsLayoutIdGoogleLogin.setVisibility(View.GONE);
        }

        //非9966平台 才按配置展示账号登录的按钮
        if (!GameModel.getCurrentPlatform().is9966PlatForm()) {
            // On the 9966 platform this block is skipped, so the account button keeps the
            // visibility its layout declares.
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigLoginSwitch()) {
                gsLayoutIdAccountLogin.setVisibility(View.VISIBLE);
            } else {
                gsLayoutIdAccountLogin.setVisibility(View.GONE);
            }
        }

        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigTouristLoginSwitch()) {
            gsLayoutIdTouristLogin.setVisibility(View.VISIBLE);
        } else {
            gsLayoutIdTouristLogin.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is handled like the close button, so the game receives the same cancel callback and
        // logout.
        close(null);
    }

    public void accountLogin(View view) {
        // Debounce: the first tap always passes because firstClicked starts at 0.
        if (firstClicked == 0 || System.currentTimeMillis() - firstClicked > 1000L) {
            firstClicked = System.currentTimeMillis();
            // Account type code "6" is sent for account login; the other handlers send "4"
            // (Apple), "7" (Google) and "1" (new tourist).
            TrackDataApi.chooseAccountType("6");
            Router.getInstance().build("/emailLogin/EmailLoginActivity").navigation();
        }
    }

    public void appleLogin(View view) {
        if (firstClicked == 0 || System.currentTimeMillis() - firstClicked > 1000L) {
            firstClicked = System.currentTimeMillis();
            TrackDataApi.chooseAccountType("4");
            Router.getInstance().build("/appleLogin/AppleLoginActivity").navigation();

        }
    }

    public void close(View view) {

        // Logs out first, then reports failure code 1 with the localized cancel text before the
        // page closes.
        new LogoutTask().logout();
        GSCallbackHelper.onLoginFailed(1, this.getString(ResourceUtil.getStringId(this, "gs_string_cancel_login")));
        TrackDataApi.clickEvent("login", "close");
        finish();
    }

    public void googleLogin(View view) {
        if (firstClicked == 0 || System.currentTimeMillis() - firstClicked > 1000L) {
            firstClicked = System.currentTimeMillis();
            TrackDataApi.chooseAccountType("7");
            Router.getInstance().build("/googleLogin/GoogleLoginActivity").navigation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through mContext, which this class gets from its base
        // activity.
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_login_menu"));
        initView();
        initEvent();
        SimpleDataModel simpleDataModel = new SimpleDataModel(this);
        String lastLoginType = simpleDataModel.getLastLoginType();
        LogUtils.d(LoginMenuActivity.class.getSimpleName(), "last_login_type=" + lastLoginType);
        // Stored codes map to marks as "5" Apple, "1" Google, "3" tourist, and "0" or "6" account;
        // any other value, including null, marks nothing, since equals is called on the literal.
        if ("5".equals(lastLoginType)) {
            gsTvIdAppleLoginMark.setVisibility(View.VISIBLE);
        } else if ("1".equals(lastLoginType)) {
            gsTvIdGoogleLoginMark.setVisibility(View.VISIBLE);
        } else if ("3".equals(lastLoginType)) {
            gsTvIdTouristLoginMark.setVisibility(View.VISIBLE);
        }
        //不是9966平台 才展示可以免登录的
        if (!GameModel.getCurrentPlatform().is9966PlatForm() && ("0".equals(lastLoginType) || "6".equals(lastLoginType))) {
            gsTvIdAccountLoginMark.setVisibility(View.VISIBLE);
        }

        TrackDataApi.pageViewEvent("login", "login");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isPassiveKill comes from the base activity; when set, destruction also reports a
        // cancelled login.
        if (isPassiveKill) {
            GSCallbackHelper.onLoginFailed(1, this.getString(ResourceUtil.getStringId(this, "gs_string_cancel_login")));
        }

        // Null unless the tourist path with no cached key ran.
        if (touristLoginHelper != null) {
            touristLoginHelper.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void touristLogin(View view) {
        if (firstClicked == 0 || System.currentTimeMillis() - firstClicked > 1000L) {
            firstClicked = System.currentTimeMillis();
            TouristUtils touristUtil = new TouristUtils();
            // The cached key is looked up per app id, and the result arrives through
            // onRecoverFinish.
            touristUtil.getCachedTouristAccessKey(LoginMenuActivity.this, GameModel.getAppId(), new TouristUtils.TouristRecoverListener() {
                @Override
                public void onRecoverFinish(String accessKey) {
                    if (!TextUtils.isEmpty(accessKey)) { //如果本地存在游客用户信息
                        // A cached key opens the cache login screen with login type 3 and the
                        // sdcard flag set; no account type is tracked on this path.
                        Router.getInstance().build("/emailLogin/CacheLoginActivity")
                                .withString("access_key", accessKey)
                                .withInt("login_type", 3)
                                .withBoolean("sdcard", true)
                                .navigation();

                    } else {
                        TrackDataApi.chooseAccountType("1");
                        // Creating the helper and starting the login are posted to the main
                        // thread, whichever thread delivers onRecoverFinish.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                touristLoginHelper = new TouristLoginHelper();
                                touristLoginHelper.doTouristLogin(LoginMenuActivity.this);
                            }
                        });
                    }
                }
            });
        }
    }
}
