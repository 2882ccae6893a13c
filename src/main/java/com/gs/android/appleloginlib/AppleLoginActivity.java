/*
 * Runs Apple sign-in for the SDK and turns the result into either a new login or a guest-account
 * bind. onCreate sets up an AppleLoginImp, which opens the web login for a result;
 * onActivityResult passes that result back, and the imp then calls appleLoginSucceed or
 * appleLoginFailed. Success goes to doBind when the intent's touristUpgrade extra is true, and to
 * doSignIn otherwise. A sign-in failure can lead to a restore-account dialog, whose choice returns
 * through onRevokeRoleConfirm or onRevokeRoleCancel, or to a recaptcha check that retries doSignIn
 * with a ticket.
 */
package com.gs.android.appleloginlib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.agreement.AgreementTask;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BSMessageDialog;
import com.gs.android.base.widget.BSRevokeRoleDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 苹果登录
 */
public class AppleLoginActivity extends BaseActivity implements AppleLoginImp.AppleLoginListener, BSRevokeRoleDialog.DeleteRoleConfirmListener {

    /**
     * Created in onCreate and needed in onActivityResult to decode the login result.
     */
    private AppleLoginImp appleLoginImp;


    /**
     * 绑定账号
     */
    private void doBind(String code, String idToken) {
        User user = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        params.put("channel_type", "4");
        params.put("apple_auth_code", code);
        params.put("apple_type", "2");
        // With no saved user, the request still goes out, with an empty access_key.
        params.put("access_key", user != null ? user.getAccessKey() : "");
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.sns", params, new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User user) {
                // A null user on success leaves the activity open, with no toast or navigation.
                if (user != null) {
                    // 清除缓存的 TOURIST ACCESS KEY
                    new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getAppId());

                    // Login type 5 is set before saving, so the stored user and the bind statistic
                    // below both carry it.
                    user.setLoginType(5);
                    UserModel.getInstance().saveUser(user);
                    // 绑定成功统计
                    CollectionApi.bind(true, user.getLoginType(), 0, "");
                    // 绑定成功统计
                    TrackDataApi.guestUpgradeResult("1", true, 0, "");
                    //账号绑定成功，清空activity，跳转绑定成功页
                    finishAll();
                    // getIntent still returns this activity's intent after finishAll, so the
                    // caller's from_user_center, from_pay and payInfo extras are forwarded to the
                    // success screen; missing booleans become false.
                    Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                            .withBoolean("from_user_center",
                                    getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay",
                                    getIntent().getBooleanExtra("from_pay", false))
                            .withBundle("payInfo",
                                    getIntent().getBundleExtra("payInfo"))
                            .navigation();
                }
            }

            @Override
            public void onRequestFailed(final int errCode, String errMsg, Map<String, Object> extraParams) {
                // 绑定失败统计
                CollectionApi.bind(false, 5, errCode, errMsg);
                // 绑定失败统计
                TrackDataApi.guestUpgradeResult("1", false, errCode, errMsg);
                // The failure statistics above use the fixed login type 5 because no user is
                // returned. For 800027, a dialog shows a message from string resources, and both
                // confirming and cancelling it finish the activity; any other code shows the
                // server message as a toast and finishes.
                if (errCode == 800027) {
                    BSMessageDialog messageDialog = new BSMessageDialog(mContext, false);
                    messageDialog.setConfirmListener(new BSMessageDialog.MessageConfirmListener() {
                        @Override
                        public void onMessageConfirm() {
                            finish();
                        }

                        @Override
                        public void onMessageCancel() {
                            finish();
                        }
                    });
                    messageDialog.setMessage(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict")));
                    messageDialog.setBtnOkText(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict_ok")));
                    messageDialog.show();
                } else {
                    ToastUtils.showToast(errMsg);
                    finish();
                }
            }
        });
    }


    private void doSignIn(String code, String idToken, String ticket) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_type", "4");
        params.put("apple_auth_code", code);
        params.put("apple_type", "2");
        // The first attempt passes a null ticket, so the key is omitted; only a retry after
        // recaptcha adds it.
        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }
        SimpleHttpCallback<User> callback = new SimpleHttpCallback<User>(User.class, this, true) {
            @Override
            public void onRequestSuccess(User user) {
                // As in doBind, a null user leaves the activity open; on success the activity is
                // not finished here, and the flow continues in AgreementTask.check.
                if (user != null) {
                    user.setLoginType(5);
                    UserModel.getInstance().saveUser(user);
                    CollectionApi.login(true, 5, false, 0, "");
                    // 官方登录结果统计
                    TrackDataApi.loginResult("4", true, 0, "");
                    AgreementTask.check(AppleLoginActivity.this, false, false);
                }
            }

            @Override
            public void onRequestFailed(int errCode, String errMsg, Map<String, Object> extraParams) {
                // The login-failure statistic is recorded for every code, but the login-result
                // statistic is recorded per branch: for 800011 only after the dialog choice (11002
                // on cancel, 11001 on a failed restore, success on restore), for 200007 only if
                // recaptcha fails (11000), and otherwise with the server's code.
                CollectionApi.login(false, 5, false, errCode, errMsg);

                // 800011 leads to the restore dialog only when the extras hold both uid and
                // access_key; otherwise that code falls through to the generic toast-and-finish
                // branch.
                if (errCode == 800011 && extraParams != null && extraParams.containsKey("uid")
                        && extraParams.containsKey("access_key")) {
                    // 账号需要恢复
                    String uid = (String) extraParams.get("uid");
                    String accessKey = (String) extraParams.get("access_key");
                    BSRevokeRoleDialog revokeRoleDialog = new BSRevokeRoleDialog(AppleLoginActivity.this, true, uid, accessKey);
                    // This activity is the dialog's listener, so the user's choice returns through
                    // onRevokeRoleConfirm or onRevokeRoleCancel.
                    revokeRoleDialog.setConfirmListener(AppleLoginActivity.this);
                    revokeRoleDialog.show();
                } else if (errCode == 200007 && extraParams != null) {
                    RecaptchaManager.recaptcha(extraParams, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String ticket) {
                            // Retries with the same code and idToken captured from the outer call,
                            // plus the new ticket; if the server answers 200007 again, another
                            // recaptcha round follows.
                            doSignIn(code, idToken, ticket);
                        }

                        @Override
                        public void onFail() {
                            TrackDataApi.loginResult("4", false, 11000, "");
                            finish();
                        }
                    });
                } else {
                    // 官方登录结果统计
                    TrackDataApi.loginResult("4", false, errCode, errMsg);
                    ToastUtils.showToast(errMsg);
                    finish();
                }
            }
        };
        NetworkUtil.execute(Host.loginHost, "/gapi/client/sns.login", params, callback);

    }


    @Override
    public void onRevokeRoleCancel() {
        // 官方登录结果统计
        TrackDataApi.loginResult("4", false, 11002, "");
        finish();
    }

    @Override
    public void onRevokeRoleConfirm(String uid, final String access_key) {
        // The uid and access key are the ones the dialog received from the 800011 failure extras.
        ParamsBuilder paramsBuilder = ParamsBuilder.builder()
                .newParam("access_key", access_key)
                .newParam("uid", uid);

        NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account", paramsBuilder.build(), new SimpleHttpCallback<User>(User.class, this) {

            @Override
            public void onRequestFailed(int errCode, String errMsg, Map<String, Object> extra) {
                // 官方登录结果统计
                TrackDataApi.loginResult("4", false, 11001, "");
                ToastUtils.showToast(errMsg);
                finish();
            }

            @Override
            public void onRequestSuccess(User user) {
                if (user != null) {
                    // 官方登录结果统计
                    TrackDataApi.loginResult("4", true, 0, "");
                    user.setLoginType(5);
                    // The returned user's access key is replaced by the one sent in the restore
                    // request before saving.
                    user.setAccessKey(access_key);
                    UserModel.getInstance().saveUser(user);
                    ToastUtils.showToast(getString(ResourceUtil.getStringId(mContext, "gs_string_revoke_account_success")));
                    finishAll();
                    Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                } else {
                    // A null user just closes this screen, with no login-result statistic.
                    finish();
                }

            }
        });
    }

    @Override
    public void appleLoginSucceed(String code, String idToken) {
        // touristUpgrade defaults to false, so an intent without it performs a normal sign-in.
        if (getIntent().getBooleanExtra("touristUpgrade", false)) {
            doBind(code, idToken);
        } else {
            doSignIn(code, idToken, null);
        }
    }

    @Override
    public void appleLoginFailed(int errorCode, String errorMsg) {
        ToastUtils.showToast(errorMsg);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed over, and the imp ignores request codes other than its own.
        appleLoginImp.handleLoginResult(requestCode, resultCode, data, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The imp must receive this activity through init before doAppleLogin uses it to start the
        // web login, and the listener is set first so the later result has somewhere to go.
        appleLoginImp = new AppleLoginImp();
        appleLoginImp.init(this);
        appleLoginImp.signOut();
        appleLoginImp.setAppleLoginListener(this);
        appleLoginImp.doAppleLogin();
    }
}
