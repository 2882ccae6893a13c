/*
 * Menu offering a guest account ways to upgrade by binding Apple, Google or platform login.
 * initView shows each option according to sdkConfig flags. Each bind handler records the choice
 * with TrackDataApi.guestUpgrade and forwards the from_user_center, from_pay and payInfo extras it
 * received. UserCenterBindSuccessActivity reads these same extras to choose its next screen. All
 * three handlers share one timestamp, so repeat taps within a second are ignored.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;

public class UserCenterTouristUpgradeMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_tourist_upgrade"));
        initView();
        setEvent();
    }

    private void initView() {
        View gsLayoutIdAppleLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_apple_login"));
        View gsLayoutIdGoogleLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_google_login"));
        View gsLayoutIdAccountLogin = findViewById(ResourceUtil.getId(this, "gs_layout_id_account_login"));
        // A null sdkConfig counts as disabled, so the Apple and Google rows are hidden then.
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

        // When is9966PlatForm() is true, the account-login row keeps its layout visibility.
        // Otherwise getConfigLoginSwitch decides, and a null sdkConfig hides the row.
        if (!GameModel.getCurrentPlatform().is9966PlatForm()){
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigLoginSwitch()) {
                gsLayoutIdAccountLogin.setVisibility(View.VISIBLE);
            } else {
                gsLayoutIdAccountLogin.setVisibility(View.GONE);
            }
        }

    }

    private void setEvent() {

    }

    /**
     * Time in milliseconds of the last accepted tap, shared by bindApple, bindGoogle and
     * bindPlatform. Zero means no tap has been accepted yet.
     */
    private long firstClicked;
    public void back(View view) {
        finish();
    }

    public void bindApple(View view) {
        // A tap passes when none has been accepted yet or more than 1000 ms have passed since the
        // last accepted one. For example, after a tap accepted at 5000, a tap at 5800 is dropped
        // (800 ms) and one at 6001 passes (1001 ms). Dropped taps do not move the timestamp.
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            TrackDataApi.guestUpgrade("1");
            // touristUpgrade is set to true for this route. The two pay flags default to false,
            // and payInfo is null when the caller sent none.
            Router.getInstance().build("/appleLogin/AppleLoginActivity")
                    .withBoolean("touristUpgrade", true)
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                    .navigation();
        }
    }

    public void bindGoogle(View view) {
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            // The tracking code is "2" here; it is "1" for Apple and "3" for platform binding.
            TrackDataApi.guestUpgrade("2");
            Router.getInstance().build("/googleLogin/GoogleLoginActivity")
                    .withBoolean("touristUpgrade", true)
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                    .navigation();
        }
    }

    public void bindPlatform(View view) {
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            //1代表苹果登录，2代表谷歌登录，3代表平台登录
            TrackDataApi.guestUpgrade("3");

            // Platform binding opens the email bind screen. Unlike the Apple and Google routes, it
            // does not set the touristUpgrade flag.
            Router.getInstance().build("/userCenter/UserCenterBindEmailActivity")
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                    .navigation();
        }
    }
}
