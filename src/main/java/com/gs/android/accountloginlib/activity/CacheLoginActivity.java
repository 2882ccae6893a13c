/*
 * Logs in silently with a cached access key taken from the launching intent, then routes the user
 * according to the server's answer. onCreate calls cacheLogin once with no ticket, and a recaptcha
 * challenge re-enters cacheLogin with the solved ticket. Failure statuses lead to one of several
 * outcomes: clearing cached tourist credentials, a fresh tourist login, a background retry, a
 * role-restore dialog, or logout and the login menu. The restore dialog calls back into this
 * activity, which posts the restore request and saves the returned user. The loginType field is
 * set in cacheLogin and read by every later tracking call, including those in the dialog
 * callbacks.
 */
package com.gs.android.accountloginlib.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.touristloginlib.TouristLoginHelper;
import com.gs.android.base.GSCallbackHelper;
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
import com.gs.android.base.service.UserCenterService;
import com.gs.android.base.task.CacheLoginRetryTask;
import com.gs.android.base.task.CacheLoginTask;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.base.widget.BaseTouristCacheLoginActivity;

import java.util.Map;

public class CacheLoginActivity extends BaseTouristCacheLoginActivity implements BSRevokeRoleDialog.DeleteRoleConfirmListener {

    /**
     * 0 表示原始游客  1表示 手机账号  3：表示gs游客  5：三方平台登录
     */
    private int loginType;

    /**
     * Created only when a gs tourist session fails with the sdcard flag set, and kept so onDestroy
     * can release it.
     */
    private TouristLoginHelper touristLoginHelper;

    private String TAG = this.getClass().getSimpleName();

    /**
     * Reads the key, type and retrieve flag from the intent on each call, so a recaptcha retry
     * reuses the same credentials. ticket is null on the first attempt.
     */
    private void cacheLogin(final String ticket) {
        final String accessKey = getIntent().getStringExtra("access_key");
        loginType = getIntent().getIntExtra("login_type", -1);
        final Boolean fromRetrieveUsers = getIntent().getBooleanExtra("fromRetrieveUsers", false);
        SimpleHttpCallback<User> callback = new SimpleHttpCallback<User>(User.class, this,true) {
            @Override
            public void onRequestSuccess(User user) {
                // Success is tracked before the null check, so an empty body still counts as a
                // successful login.
                TrackDataApi.loginResult(getLoginType(loginType), true, true, 0, "");
                // Copies the intent's access key and login type onto the returned user before
                // persisting it.
                if (user != null) {
                    user.setAccessKey(accessKey);
                    user.setLoginType(loginType);
                    UserModel.getInstance().saveUser(user);
                    CollectionApi.login(true, loginType, true, 0, "");
                }
                // Only a gs tourist with a non-empty key syncs the user type, so the loginType ==
                // 3 argument is always true here. Every other case goes straight to the agreement
                // check.
                if (loginType == 3 && !TextUtils.isEmpty(accessKey)) {
                    UserCenterService.INSTANCE.syncUserType(accessKey, CacheLoginActivity.this, loginType == 3, getIntent().getBooleanExtra("sdcard", false));
                } else {
                    AgreementTask.check(CacheLoginActivity.this, loginType == 3, getIntent().getBooleanExtra("sdcard", false));
                }
            }

            @Override
            public void onRequestFailed(int status, String message, Map<String, Object> data) {
                CollectionApi.login(false, loginType, true, status, message);
                // -101 marks an invalid cached session, as the comment below on clearing tourist
                // credentials shows.
                if (status == -101) {
                    TrackDataApi.loginResult(getLoginType(loginType), true, false, 11003, "");
                    // In the retrieve-users flow, the stale tourist key is deleted and a toast is
                    // shown; no menu is opened.
                    if (fromRetrieveUsers) {
                        new TouristUtils().deleteCachedTouristAccessKey(CacheLoginActivity.this, GameModel.getAppId());
                        ToastUtils.showToast(getString(ResourceUtil.getStringId(CacheLoginActivity.this, "gs_string_guest_account_wrong_file")));
                        finish();
                    } else {
                        UserModel.getInstance().clearUser();
                        // gs游客session失效时清除缓存的游客凭证
                        if (loginType == 3) {
                            new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getAppId());
                            // With the sdcard flag, a new tourist login replaces the menu. The
                            // return skips both navigation and finish, so the activity stays open
                            // for the helper.
                            if (getIntent().getBooleanExtra("sdcard", false)) {
                                touristLoginHelper = new TouristLoginHelper();
                                touristLoginHelper.doTouristLogin(CacheLoginActivity.this);
                                return;
                            }
                        }
                        // 总菜单
                        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
                        finish();
                    }
                } else if (status == 800011 && data != null && data.containsKey("uid") && data.containsKey("access_key")) {
                    String uid = (String) data.get("uid");
                    String accessKey = (String) data.get("access_key");
                    BSRevokeRoleDialog dialog = new BSRevokeRoleDialog(CacheLoginActivity.this, true, uid, accessKey);
                    dialog.setConfirmListener(CacheLoginActivity.this);
                    dialog.show();
                } else if (status == 1 && getIntent().getBooleanExtra("sdcard", false)) {
                    TrackDataApi.loginResult(getLoginType(loginType), true, false, status, message);
                    ToastUtils.showToast(message);
                    finish();
                } else if (status == 1 && !getIntent().getBooleanExtra("sdcard", false)) {
                    // 本地有用户时进入欢迎页并在后台重试缓存登录
                    TrackDataApi.loginResult(getLoginType(loginType), true, false, status, message);
                    // An existing local user lets play continue on the welcome page while the
                    // retry task reuses the same key and ticket. With no local user, the game gets
                    // a login failure with code 3.
                    User localUser = UserModel.getInstance().getUser();
                    if (localUser != null) {
                        finish();
                        Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                        CacheLoginRetryTask.start(accessKey, ticket, loginType);
                    } else {
                        finish();
                        GSCallbackHelper.onLoginFailed(3, message);
                    }
                } else if (status == 200007 && data != null) {
                    RecaptchaManager.recaptcha(data, new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String ticket) {
                            cacheLogin(ticket);
                        }

                        @Override
                        public void onFail() {
                            // A failed recaptcha is tracked as 11000 and logs out. It returns to
                            // the menu only when not in sdcard mode.
                            TrackDataApi.loginResult(getLoginType(loginType), true, false, 11000, "");
                            finish();
                            new LogoutTask().logout();
                            if (!getIntent().getBooleanExtra("sdcard", false)) {
                                Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
                            }
                        }
                    });
                } else {
                    // Any other status shows the server message, logs out and, outside sdcard
                    // mode, reopens the login menu.
                    TrackDataApi.loginResult(getLoginType(loginType), true, false, status, message);
                    ToastUtils.showToast(message);
                    finish();
                    new LogoutTask().logout();
                    if (!getIntent().getBooleanExtra("sdcard", false)) {
                        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
                    }
                }
            }

        };

        // The callback above handles every outcome of this request, including any re-entry into
        // cacheLogin.
        CacheLoginTask.doLogin(accessKey, ticket, callback);
    }

    /**
     * Maps the internal type to a tracking code, for example 3 to "1" and 1 to "7". Unknown
     * values, including the -1 intent default, stay "-1".
     */
    private String getLoginType(int type) {
        String loginType = "-1";
        switch (type) {
            case 3:
                loginType = "1";
                break;
            case 1:
                loginType = "7";
                break;
            case 5:
                loginType = "4";
                break;
            case 0:
                loginType = "6";
                break;
            default:
                break;
        }
        return loginType;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first attempt carries no recaptcha ticket.
        cacheLogin(null);
        TrackDataApi.clickEvent("login", "cache_login", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper exists only after the sdcard tourist fallback, hence the null check.
        if (touristLoginHelper != null) {
            touristLoginHelper.onDestroy();
        }
    }

    @Override
    public void onRevokeRoleCancel() {
        // Cancelling the restore dialog is tracked as 11002 before the failure reaches the game.
        TrackDataApi.loginResult(getLoginType(loginType), true, false, 11002, "");
        //游客和手机账号统一处理为 取消登录
        GSCallbackHelper.onLoginFailed(1, getString(ResourceUtil.getStringId(this, "gs_string_cancel_login")));
        finish();
    }

    @Override
    public void onRevokeRoleConfirm(final String openid, final String accessKey) {
        // Sends the uid and access key that the dialog received from the 800011 response. On
        // success, that key, not the intent's key, is stored on the saved user.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account", ParamsBuilder.builder().newParam("access_key", accessKey).newParam("uid", openid).build(), new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User data) {
                if (data != null) {
                    TrackDataApi.loginResult(getLoginType(loginType), true, true, 0, "");
                    User localUser = UserModel.getInstance().getUser();
                    data.setAccessKey(accessKey);
                    // The type comes from the previously saved user, not from the loginType field.
                    // With no local user, the restored user is saved without a type and no
                    // collection event is sent.
                    if (localUser != null) {
                        data.setLoginType(localUser.getLoginType());
                        // 打点
                        CollectionApi.login(true, localUser.getLoginType(), true, 0, "");
                    }
                    UserModel.getInstance().saveUser(data);
                    ToastUtils.showToast(getString(ResourceUtil.getStringId(mContext, "gs_string_revoke_account_success")));
                    // The flow ends on the welcome page after the restored user is saved.
                    finishAll();
                    Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                } else {
                    // A null body is reported to the game as a cancelled login with code 1.
                    GSCallbackHelper.onLoginFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_cancel_login")));
                    finishAll();
                }
            }

            @Override
            public void onRequestFailed(int status, String message, Map<String, Object> data) {
                // Every restore failure is tracked as 11001 and reported to the game with code 3
                // and the server message.
                TrackDataApi.loginResult(getLoginType(loginType), true, false, 11001, "");
                GSCallbackHelper.onLoginFailed(3, message);
                finishAll();
            }
        });
    }
}
