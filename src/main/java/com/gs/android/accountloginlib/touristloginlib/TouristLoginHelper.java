/*
 * Drives guest login: doTouristLogin shows the generate-guest confirmation dialog with this helper
 * as its listener, confirming calls touristLogin with no ticket, and touristLogin posts to the
 * tourist login endpoint. On success the returned user is stored as login type 3; on error 200007
 * with a data map a recaptcha runs and a passed check retries touristLogin with its ticket. The
 * activity field is set only by doTouristLogin and used as the callback context, so calling
 * touristLogin first passes a null activity.
 */
package com.gs.android.accountloginlib.touristloginlib;

import android.app.Activity;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.agreement.AgreementTask;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.constant.AgreementConstant;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.http.lib.model.SwitchState;

import java.util.List;
import java.util.Map;

public class TouristLoginHelper implements BSGenerateTouristConfirmDialog.GenerateTouristConfirmListener {

    private Activity activity;
    private BSGenerateTouristConfirmDialog bsGenerateTouristConfirmDialog;

    public void doTouristLogin(Activity activity){
        this.activity = activity;
        bsGenerateTouristConfirmDialog = new BSGenerateTouristConfirmDialog(activity);
        bsGenerateTouristConfirmDialog.setGenerateTouristConfirmListener(this);
        bsGenerateTouristConfirmDialog.show();
    }

    /**
     * Meant for the host's teardown; the dialog's own dismiss also closes any open file-picker
     * child.
     */
    public void onDestroy(){
        if (bsGenerateTouristConfirmDialog != null && bsGenerateTouristConfirmDialog.isShowing()){
            bsGenerateTouristConfirmDialog.dismiss();
        }
    }

    @Override
    public void onGenerateTouristConfirm() {
        touristLogin(null);
    }

    @Override
    public void onGenerateTouristCancel() {

    }

    public void touristLogin(String ticket){
        // The first attempt sends no params (a null map); a ticket is only present on a recaptcha
        // retry.
        Map<String, String> param = null;
        if (!TextUtils.isEmpty(ticket)) {
            param = ParamsBuilder.builder().newParam("ticket",ticket).build();
        }
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tourist.login", param, new SimpleHttpCallback<User>(User.class, activity) {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onRequestSuccess(User user) {
                // A success with a null user body does nothing.
                if (user != null) {
                    // 3 = tourist login type
                    user.setLoginType(3);
                    // Saves the user and the per-app access key, reports success, runs the
                    // agreement check, and asks for the upgrade prompt at the next login.
                    UserModel.getInstance().saveUser(user);
                    new TouristUtils().saveTouristAccessKey(GameModel.getApplicationContext(), GameModel.getAppId(), user.getAccessKey());
                    CollectionApi.login(true, 3, false, 0, "");
                    TrackDataApi.loginResult("1", true, 0, "");
                    AgreementTask.check(TouristLoginHelper.this.activity, true, true);
                    new TouristLoginModel(TouristLoginHelper.this.activity).setTouristFirstLogin();
                    AgreementConstant.isTouristFirstLogin = true;
                }
            }

            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> dataMap) {
                // The failure is recorded before branching, so a recaptcha round adds one failed
                // attempt before its retry's own result.
                CollectionApi.login(false, 3, false, code, msg);
                // Error 200007 with a data map means a recaptcha challenge; without the map it
                // falls to the toast branch.
                if (code == 200007 && dataMap != null) {
                    RecaptchaManager.recaptcha(dataMap, new RecaptchaResultCallBack() {
                        @Override
                        public void onFail() {
                            // A failed challenge is tracked with code 11000 and shows no toast.
                            TrackDataApi.loginResult("1", false, 11000, "");
                        }

                        @Override
                        public void onSuccess(String ticket) {
                            // The retry recurses into touristLogin, so a further 200007 starts
                            // another challenge.
                            touristLogin(ticket);
                        }
                    });
                } else {
                    TrackDataApi.loginResult("1", false, code, msg);
                    ToastUtils.showToast(msg);
                }
            }

            @Override
            public void switchLines(List<String> lines, SwitchState switchState) {
                super.switchLines(lines, switchState);
            }
        });
    }
}
