/*
 * Shows a prompt to a guest user, offering to bind the account now, switch account or skip, and
 * records on the device that the prompt has been shown. When started with from_pay it gates a
 * payment instead: the switch and skip row is hidden, a close button appears, and closing or being
 * destroyed with isPassiveKill set reports a pay cancellation. Back presses do nothing, so the
 * user must pick one of the buttons.
 */
package com.gs.android.accountloginlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;

public class TouristSecondLoginActivity extends BaseActivity{
    private TextView gsIdTvTouristId;
    private TextView gsIdTvTouristSwitch;
    private TextView gsIdTvTouristSkip;
    private Button gsIdTouristBindNow;
    private View gsIdLlTourist;
    private View gsIdIvClose;
    private TextView gsIdTouristTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "layout_tourist_second_login"));
        initView();
        new TouristLoginModel(GameModel.getApplicationContext()).setHasShowSecondLogin();//设置本设备已经显示过了二次登录框
    }

    private void initView() {
        gsIdTvTouristId = findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_id"));
        gsIdTouristBindNow = findViewById(ResourceUtil.getId(this, "gs_id_tourist_bind_now"));
        gsIdTvTouristSwitch = findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_switch"));
        gsIdTvTouristSkip = findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_skip"));
        gsIdLlTourist = findViewById(ResourceUtil.getId(this, "gs_id_ll_tourist"));
        gsIdIvClose = findViewById(ResourceUtil.getId(this, "gs_id_iv_close"));
        gsIdTouristTip = findViewById(ResourceUtil.getId(this, "gs_id_tourist_tip"));
        // In pay mode the tip text is also replaced with the pay-specific message.
        if (getIntent().getBooleanExtra("from_pay",false)) {
            gsIdLlTourist.setVisibility(View.GONE);
            gsIdIvClose.setVisibility(View.VISIBLE);
            gsIdTouristTip.setText(getString(ResourceUtil.getStringId(this, "gs_string_tourist_pay_tip")));
        }
        User user = UserModel.getInstance().getUser();
        // With no saved user the id line is hidden rather than left blank.
        if (user != null) {
            gsIdTvTouristId.setText(user.getuName());
        } else {
            gsIdTvTouristId.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

    }

    public void switchAccount(View view) {//切换账号
        // Logs out before clearing activities so the login menu opens without a signed-in user.
        new LogoutTask().logout();
        finishAll();
        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
        TrackDataApi.clickEvent("guest","switch");
    }

    public void skip(View view) {//跳过
        finishAll();
        Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
        TrackDataApi.clickEvent("guest","skip");
    }

    public void bindNow(View view) {//立即绑定
        // Passes from_pay and payInfo through, so the upgrade screen can carry on the interrupted
        // payment.
        Router.getInstance().build("/userCenter/UserCenterTouristUpgradeActivity")
                .withBoolean("from_user_center",false)
                .withBoolean("from_pay",getIntent().getBooleanExtra("from_pay",false))
                .withBundle("payInfo",getIntent().getBundleExtra("payInfo"))
                .navigation();

    }

    public void close(View view) {
        // In pay mode closing reports a cancelled payment and leaves only this screen; otherwise
        // it behaves like skip.
        if (getIntent().getBooleanExtra("from_pay",false)) {
            GSCallbackHelper.onPayFailed(1,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_user_pay_cancel")));
            finish();
        } else {
            skip(null);
        }
    }

    @Override
    protected void onDestroy() {//被动销毁且来自支付时回调支付取消
        super.onDestroy();
        // Only when isPassiveKill is set, so finishing through the buttons does not report a
        // second cancellation.
        if (isPassiveKill&&getIntent().getBooleanExtra("from_pay",false)) {
            GSCallbackHelper.onPayFailed(1,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_user_pay_cancel")));
        }
    }
}
