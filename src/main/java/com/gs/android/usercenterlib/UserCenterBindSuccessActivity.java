/*
 * Shown once an account is bound, this screen saves the user's login type when it is created. On
 * confirm, it closes every activity with finishAll and then routes onward based on intent extras.
 * A from_user_center extra returns to the user center and reports the account upgrade. A from_pay
 * extra forwards the received payInfo bundle to a payment screen chosen by the current platform.
 * Otherwise the welcome screen opens. Because from_user_center is checked first, it wins when both
 * flags are true.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;

import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;

public class UserCenterBindSuccessActivity extends BaseActivity {

    public void back(View view) {
        finish();
    }

    /**
     * Both flags default to false when absent, so an intent carrying neither falls through to the
     * welcome screen. Every branch calls finishAll before navigating, so the next screen opens
     * with the earlier activities closed.
     */
    public void confirm(View view) {
        //1.进入会员中心
        if (getIntent().getBooleanExtra("from_user_center", false)){
            finishAll();
            Router.getInstance().build("/userCenter/UserCenterActivity").navigation();
            //账号升级
            GSCallbackHelper.onUserUpgrade(UserModel.getInstance().getUser());
        }
        //2.需要进入支付页面
        else if (getIntent().getBooleanExtra("from_pay", false)) {
            finishAll();
            // The platform checks run in the order isOfficialPay, isGooglePay, isMycardPay,
            // isHuaweiPay, and the first true one wins. Any other platform falls through to the
            // OPay route. payInfo is passed on unchanged and is null if the caller sent none.
            if (GameModel.getCurrentPlatform().isOfficialPay()) {
                Router.getInstance().build("/webPay/webPayActivity")
                .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                .navigation();
            } else if (GameModel.getCurrentPlatform().isGooglePay()) {
                Router.getInstance().build("/pay/GPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
            }else if (GameModel.getCurrentPlatform().isMycardPay()) {
                Router.getInstance().build("/pay/MPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
            } else if (GameModel.getCurrentPlatform().isHuaweiPay()) {
                Router.getInstance().build("/pay/HPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                        .navigation();
            } else {
                Router.getInstance().build("/pay/OPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                        .navigation();
            }
        } else {
            //3.游客升级的，进入首页
            finishAll();
            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_bind_success"));
        // The login type is saved only when there is a current user, and it is stored in its
        // String form. Any exception from the save is printed and swallowed, so the screen still
        // shows.
        User user = UserModel.getInstance().getUser();
        if (user != null){
            try {
                SimpleDataModel simpleDataModel = new SimpleDataModel(GameModel.getApplicationContext());
                simpleDataModel.saveLastLoginType(String.valueOf(user.getLoginType()));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
