/*
 * Runs a Google sign-in and sends the result to the game server. onCreate sets up a
 * GoogleLoginImp, starts its background sign-out, registers this activity as its listener and
 * launches the sign-in. The result returns through onActivityResult to the helper, which calls
 * googleLoginSucceed or googleLoginFailed. On success, the "touristUpgrade" intent extra picks one
 * of two calls: binding the Google account to the cached user (tour.bind.sns) or signing in
 * (sns.login). A sign-in failure can lead to a recaptcha retry, or to BSRevokeRoleDialog, whose
 * confirm calls restore.account through onRevokeRoleConfirm.
 */
package com.gs.android.googlelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

public class GoogleLoginActivity extends BaseActivity implements View.OnClickListener, GoogleLoginImp.GoogleLoginListener, BSRevokeRoleDialog.DeleteRoleConfirmListener {

    private GoogleLoginImp googleLoginImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init must come first, because doGoogleLogin returns at once on an
        // uninitialised helper. signOut sets the helper's wait flag before its task runs, and
        // doGoogleLogin waits on that flag for up to 3 seconds.
        googleLoginImp = new GoogleLoginImp();
        googleLoginImp.init(this);
        googleLoginImp.signOut();
        // The listener must be set before doGoogleLogin, because a Play services failure is
        // reported synchronously inside that call. Set later, that failure would reach no one.
        googleLoginImp.setGoogleLoginListener(this);
        googleLoginImp.doGoogleLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper closes its progress dialog for any request code but handles only its own
        // sign-in code. Its boolean result is not used here.
        googleLoginImp.handleLoginResult(requestCode, resultCode, data, true);
    }

    @Override
    public void onClick(View v) {

    }

    public void googleLoginSucceed(String serverAuthCode, String id) {
        // The extra defaults to false, so a plain launch signs in. The first sign-in attempt
        // carries no recaptcha ticket.
        if (getIntent().getBooleanExtra("touristUpgrade", false)) {
            doBind(serverAuthCode, id);
        } else {
            doSignIn(serverAuthCode, id, null);
        }
    }

    @Override
    public void googleLoginFailed(int error, String errorMessage) {
        ToastUtils.showToast(errorMessage);
        // Every failure reported by the helper closes this screen, including a user cancel.
        finish();
    }


    /**
     * ticket is null on the first attempt and holds the recaptcha result on a retry. A null or
     * empty ticket is left out of the request. The Google account id is sent as
     * third_access_token.
     */
    private void doSignIn(final String serverAuthCode, final String id, final String ticket) {
        Map<String, String> params = new HashMap<>();
        params.put("channel_type", "1");
        params.put("google_code", serverAuthCode);
        params.put("third_access_token", id);
        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }
        SimpleHttpCallback<User> callback = new SimpleHttpCallback<User>(User.class, this, true) {
            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> customData) {
                // Every failure is reported to CollectionApi before the error code is examined.
                CollectionApi.login(false, 1, false, code, msg);
                // The dialog is shown only when customData carries both uid and access_key. Both
                // values are cast to String.
                if (code == 800011 && customData != null && customData.containsKey("uid") && customData.containsKey("access_key")) {
                    String uid = (String) customData.get("uid");
                    String access_key = (String) customData.get("access_key");
                    BSRevokeRoleDialog dialog = new BSRevokeRoleDialog(GoogleLoginActivity.this, true, uid, access_key);
                    dialog.setConfirmListener(GoogleLoginActivity.this);
                    dialog.show();
                } else if (code == 200007 && customData != null) {
                    // Example: the first call, without a ticket, fails with 200007; recaptcha
                    // succeeds, and doSignIn runs again with the same code and id plus the ticket.
                    // Another 200007 would repeat the cycle.
                    RecaptchaManager.recaptcha(customData, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String recaptcha) {
                            doSignIn(serverAuthCode, id, recaptcha);
                        }

                        @Override
                        public void onFail() {
                            // A failed recaptcha is reported with the fixed code 11000 and an
                            // empty message.
                            TrackDataApi.loginResult("7", false, 11000, "");
                            finish();
                        }
                    });
                } else {
                    TrackDataApi.loginResult("7", false, code, msg);
                    ToastUtils.showToast(msg);
                    finish();
                }
            }

            @Override
            public void onRequestSuccess(User result) {
                if (result != null) {
                    result.setLoginType(1);
                    UserModel.getInstance().saveUser(result);
                    CollectionApi.login(true, 1, false, 0, "");
                    TrackDataApi.loginResult("7", true, 0, "");
                    // After the user is saved, control passes to AgreementTask.check with this
                    // activity. This activity is not finished here.
                    AgreementTask.check(GoogleLoginActivity.this, false, false);
                }
            }
        };
        NetworkUtil.execute(Host.loginHost, "/gapi/client/sns.login", params, callback);
    }

    private void doBind(String serverAuthCode, String id) {
        // The cached user's access_key tells the server which account to bind. An empty string is
        // sent when no user is cached.
        User cache = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        params.put("channel_type", "1");
        params.put("google_code", serverAuthCode);
        params.put("third_access_token", id);
        params.put("access_key", cache != null ? cache.getAccessKey() : "");
        SimpleHttpCallback<User> callback = new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> customData) {
                CollectionApi.bind(false, 1, code, msg);
                TrackDataApi.guestUpgradeResult("2", false, code, msg);
                // For 800027 a message dialog is shown, and both of its buttons close this screen.
                // Any other code shows the server message and closes the screen.
                if (code == 800027) {
                    BSMessageDialog dialog = new BSMessageDialog(mContext, false);
                    dialog.setConfirmListener(new BSMessageDialog.MessageConfirmListener() {
                        @Override
                        public void onMessageConfirm() {
                            finish();
                        }

                        @Override
                        public void onMessageCancel() {
                            finish();
                        }
                    });
                    dialog.setMessage(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict")));
                    dialog.setBtnOkText(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict_ok")));
                    dialog.show();
                } else {
                    ToastUtils.showToast(msg);
                    finish();
                }
            }

            @Override
            public void onRequestSuccess(User result) {
                if (result != null) {
                    // The cached tourist access key for this app id is deleted before the bound
                    // user is saved.
                    new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getAppId());
                    result.setLoginType(1);
                    UserModel.getInstance().saveUser(result);
                    CollectionApi.bind(true, 1, 0, "");
                    TrackDataApi.guestUpgradeResult("2", true, 0, "");
                    // All activities are finished before routing to the bind-success screen. That
                    // screen receives this intent's from_user_center, from_pay and payInfo extras.
                    finishAll();
                    Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity").withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false)).withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
                }
            }
        };
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.sns", params, callback);
    }

    @Override
    public void onRevokeRoleConfirm(String uid, String access_key) {
        // uid and access_key come from the 800011 failure that opened the dialog.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account", ParamsBuilder.builder().newParam("access_key", access_key).newParam("uid", uid).build(), new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestFailed(int code, String msg, Map<String, Object> customData) {
                // A failed restore is reported with the fixed code 11001. A recaptcha failure uses
                // 11000, and a dialog cancel uses 11002.
                TrackDataApi.loginResult("7", false, 11001, "");
                ToastUtils.showToast(msg);
                finish();
            }

            @Override
            public void onRequestSuccess(User result) {
                if (result != null) {
                    TrackDataApi.loginResult("7", true, 0, "");
                    result.setLoginType(1);
                    // The access_key sent in the request is stored on the returned user before it
                    // is saved.
                    result.setAccessKey(access_key);
                    UserModel.getInstance().saveUser(result);
                    ToastUtils.showToast(getString(ResourceUtil.getStringId(mContext, "gs_string_revoke_account_success")));
                    // All activities are closed and the flow restarts at WelcomeActivity.
                    finishAll();
                    Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onRevokeRoleCancel() {
        // Declining the dialog reports code 11002 and closes the sign-in screen.
        TrackDataApi.loginResult("7", false, 11002, "");
        finish();
    }


}
