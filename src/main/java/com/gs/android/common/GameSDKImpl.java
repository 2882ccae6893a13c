/*
 * Serves as the single entry point a game calls for setup, login, payment, sharing, customer
 * service, agreement pages and lifecycle events, and passes each call on to a helper, task or
 * router screen. init must run first: it stores the application context in mContext, which later
 * methods use for string resources and tasks, and it does the one-time setup that isInit guards.
 * Calls that need an account read the current user from UserModel. If there is none, they either
 * do nothing or report an error code through CollectionApi and then GSCallbackHelper instead of
 * throwing. Payment-style calls also need a role name, which notifyZone stores in GameModel and
 * logout and switchAccount clear. dcInit registers a "login" callback that starts data collection,
 * and appDestroy removes it under the same key.
 */
package com.gs.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.base.apm.Skynet;
import com.base.apm.network.SkynetEventListenerFactory;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.foreignsdk.base.api.model.TouristUserParceable;
import com.foreignsdk.base.api.model.UserParcelable;
import com.gs.android.ShareHelper;
import com.gs.android.ad.AdHelper;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.bussnessUtils.LanguageUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.collection.CollectionTask;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKConfigTask;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.constant.AgreementConstant;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.OldUserModel;
import com.gs.android.base.model.TouristUserModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.interceptors.CommonParamsInterceptor;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.service.AiHelpService;
import com.gs.android.base.service.GooglePayService;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.base.task.ActivateTask;
import com.gs.android.base.task.CreateRoleTask;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.GameSpUtils;
import com.gs.android.base.utils.GlobalCallbackManager;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.dc.DataCollect;
import com.gs.android.dc.domain.model.DataParamsModel;
import com.gs.android.pay.GoogleExchangeHelper;
import com.gs.android.pay.GpPayType;
import com.gs.android.pay.NotifyZoneTask;
import com.gs.android.pay.PayHelper;
import com.gs.android.pay.payHistory.HistoryOrderListener;
import com.gs.android.pay.payHistory.PayHistoryTask;
import com.gs.android.usercenterlib.UserCenterActivity;
import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.config.HttpConfig;
import com.http.lib.cookie.store.MemoryCookieStore;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;

public class GameSDKImpl implements IGameSDK {
    /**
     * Shared by the connect, read and write timeouts of the HTTP client that init builds.
     */
    private static final int DEFAULT_TIME = 10;

    /**
     * Application context captured by the first init call and null before it, so methods that read
     * strings or start tasks require init to have run.
     */
    private Context mContext;
    /**
     * Flipped to true by the first init call so the setup block runs only once; showGameTerms also
     * uses it to tell whether setup has happened.
     */
    private boolean isInit = false;


    /**
     * Private so that the only instance is the one held by Inner.
     */
    private GameSDKImpl() {

    }

    /**
     * The JVM loads Inner, and so creates INSTANCE, once on first access, which makes this lazy
     * and single without explicit locking.
     */
    public static GameSDKImpl getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Only the first call runs the guarded setup, so ids passed to later calls are ignored, while
     * the two steps after the block run on every call.
     */
    @Override
    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GSCallback callback) {
        if (!isInit) {
            isInit = true;
            // Keeping the application context rather than the Activity avoids holding a screen
            // that may be destroyed later.
            this.mContext = activity.getApplicationContext();
            // Published before SDKLoader.init and the other helpers below run, so anything reading
            // this static field during setup finds it set.
            SDKLoader.applicationContext = mContext;

            Router.init(activity.getApplication());

            Host.init(mContext);

            // Stores the merchant, app and server ids that later methods read back through
            // GameModel getters, such as in dcInit and the agreement URLs.
            GameModel.init(mContext, activity, merchantId, appId, serverId, appKey);

            LanguageUtils.translateLang(mContext);

            ToastUtils.init(activity.getApplicationContext())
                    .setBgColor(Color.BLACK)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setAllowQueue(false)
                    .apply();

            // Registers the game's callback; every later success or failure result in this class
            // is delivered through GSCallbackHelper.
            GSCallbackHelper.init(callback);

            // The shared client is configured before SDKConfigTask, ActivateTask and
            // CollectionTask are started below, so those tasks start after it exists.
            HttpClientUtils.getInstance().init(mContext)
                    .config()
                    .setHttpClient(new HttpConfig.Builder(mContext)
                            .setProbePath("/gapi/client/config")
                            //设置Cookies自动持久化到内存中,如果退出程序Cookies消失
                            .setCookieStore(new MemoryCookieStore())
                            //全局的连接超时时间
                            .setConnectTimeout(DEFAULT_TIME)
                            //全局的读取超时时间
                            .setReadTimeout(DEFAULT_TIME)
                            //全局的写入超时时间
                            .setWriteTimeout(DEFAULT_TIME)
                            .setDebug(false)
                            .setRetry(true)
                            .setFactory(new SkynetEventListenerFactory())
                            .setInterceptors(new Interceptor[]{
                                            new CommonParamsInterceptor()
                            })
                            .build());

            AdHelper.init(activity);

            SDKLoader.init(mContext);

            // login() treats a null GameModel.sdkConfig as cache login disabled, so until a config
            // is present login goes straight to the login menu.
            new SDKConfigTask().doGetConfig(mContext);


            new ActivateTask().activate(mContext);//激活上报

            new CollectionTask().start();//数据收集上报

            ShareHelper.init(activity, activity.getApplication());

            AiHelpService.INSTANCE.init(activity);

            TrackDataApi.initTrack(activity.getApplication());
        }

        // Outside the isInit guard, so this runs again on every init call.
        TrackDataApi.initSkynet(activity.getApplication());

        // Re-registers the "login" data-collection callback on every init, binding it to the
        // Activity passed this time.
        dcInit(activity);

    }

    @Override
    public void addCallback(GSCallback callback) {
        GSCallbackHelper.addCallback(callback);
    }

    @Override
    public void probeNetwork(Context context, NetworkProbeListener listener) {
        GscNetworkProbeHelper.probeNetwork(context, listener);
    }

    @Override
    public boolean isLogin() {
        // Logged in here only means UserModel holds a user object; token expiry is not checked.
        return UserModel.getInstance().getUser() != null;
    }


    /**
     * Tries a silent cache login first and falls back to the login menu. A current user wins
     * first, then on the is9626PlatForm path a legacy account, then a saved tourist account. Each
     * branch returns after navigating, so the menu opens only when none apply.
     */
    @Override
    public void login() {
        //trigger login
        TrackDataApi.clickEvent("login", "trigger_login", null);

        //有缓存账号且已配置开启无感登录
        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigCacheLoginSwitch()) {
            // Reusing the stored access key and login type lets CacheLoginActivity sign in without
            // asking for credentials.
            User user = UserModel.getInstance().getUser();
            if (user != null) {
                Router.getInstance().build("/emailLogin/CacheLoginActivity")
                        .withString("access_key", user.getAccessKey())
                        .withInt("login_type", user.getLoginType())
                        .navigation();
                // Returning here stops the login menu at the end of the method from opening on top
                // of the cache login screen.
                return;
            } else if (GameModel.getCurrentPlatform().is9626PlatForm()) {//没有缓存账号但是存在老的游客账号
                //OLD9626
                OldUserModel oldUserModel = new OldUserModel(mContext);
                //TOURIST
                TouristUserModel touristUserModel = new TouristUserModel(mContext);

                //OLD9626
                UserParcelable userParcelable = oldUserModel.getUserinfo();
                //TOURIST
                TouristUserParceable touristUserParceable = touristUserModel.getTouristUserinfo();

                //9626老账号兼容 -->> 自动登录，发送login
                if (userParcelable != null && !TextUtils.isEmpty(userParcelable.access_token)) {
                    // A legacy account counts only when its access_token is non-empty.
                    String accessKey = userParcelable.access_token;
                    LogUtils.d("login", "user_recover_success");
                    // Only platform values 0, 1, 2 and 5 are passed through unchanged, and any
                    // other value is sent as -1. For example, platform 2 gives login type 2, while
                    // platform 7 gives -1.
                    int loginType = -1;

                    if (userParcelable.platform == 0) {
                        loginType = 0;
                    } else if (userParcelable.platform == 1) {
                        loginType = 1;
                    } else if (userParcelable.platform == 2) {
                        loginType = 2;
                    } else if (userParcelable.platform == 5) {
                        loginType = 5;
                    }

                    // Same screen and extras as the current-user path, so the legacy account signs
                    // in through the normal cache login flow.
                    Router.getInstance().build("/emailLogin/CacheLoginActivity")
                            .withString("access_key", accessKey)
                            .withInt("login_type", loginType)
                            .navigation();

                    // Returning here keeps the tourist check below from running once a legacy
                    // account was found.
                    return;
                } else if (touristUserParceable != null
                        && !TextUtils.isEmpty(touristUserParceable.access_token)
                        && !TextUtils.isEmpty(touristUserParceable.uid + "")
                        && touristUserParceable.is_login) {
                    //游客账号自动登录，先清除本地游客账号信息
                    String accessKey = touristUserParceable.access_token;
                    // This branch needs a non-empty tourist token and is_login set to true.
                    LogUtils.d("login", "tourist_recover_success");
                    // The stored tourist record is cleared before navigating, so a later login
                    // call will not find and reuse it.
                    touristUserModel.putTouristUserinfo(null);
                    // Login type 3 marks a tourist session, the same value userCenter checks to
                    // set isTourist.
                    Router.getInstance().build("/emailLogin/CacheLoginActivity")
                            .withString("access_key", accessKey)
                            .withInt("login_type", 3)
                            .navigation();

                    return;
                }
            }
        }



        // Reached when the cache login switch is off, sdkConfig is null, or no cached or legacy
        // account exists.
        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
    }

    @Override
    public void notifyZone(String serverName, String roleId, String roleName, String cpServerId, String cpServerName) {
        // Does nothing without a logged-in user. Otherwise it stores server name, role id and role
        // name in GameModel before reporting. The role name stored here is what pay, manageSub and
        // receiveExchangeProduct require, so the game must call this first.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            GameModel.setServerName(serverName);
            GameModel.setRoleId(roleId);
            GameModel.setRoleName(roleName);
            new NotifyZoneTask().notifyZone(serverName, roleId, roleName, cpServerId, cpServerName, user.getAccessKey());
        }
    }

    @Override
    public void questionnaire(String roleId, String cpServerId) {
        // The questionnaire opens only for a logged-in user; otherwise the call is silently
        // ignored.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            Router.getInstance().build("/web/QuestionnaireActivity")
                    .withString("role_id", roleId)
                    .withString("cp_server_id", cpServerId)
                    .navigation();
        }
    }

    @Override
    public void manageSub(Activity activity, String gPProductId) {
        //manageSubscriptions
        User user = UserModel.getInstance().getUser();
        // Without a user, reports code 4 with the not-logged-in message, first to CollectionApi
        // and then to the game through onPayFailed.
        if (user == null) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.gManageSub(gPProductId, 4, errorMsg, -9999, "");
            GSCallbackHelper.onPayFailed(4, errorMsg);
            return;
        }

        String roleName = GameModel.getRoleName();
        // An empty role name means notifyZone has not run since login or the last logout, which is
        // reported as code 5.
        if (TextUtils.isEmpty(roleName)) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_notify_zone_before_pay"));
            CollectionApi.gManageSub(gPProductId, 5, errorMsg, -9999, "");
            GSCallbackHelper.onPayFailed(5, errorMsg);
            return;
        }

        new PayHelper().manageSub(activity, gPProductId);
    }

    @Override
    public void pay(String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo, GpPayType payType) {
        // Uses the same checks and codes as manageSub: 4 when no user and 5 when no role name,
        // each logged before the game callback fires.
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.gPay(productId, outTradeNo, "", "", 4, errorMsg, -9999, "");
            GSCallbackHelper.onPayFailed(4, errorMsg);
            return;
        }

        String roleName = GameModel.getRoleName();
        if (TextUtils.isEmpty(roleName)) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_notify_zone_before_pay"));
            CollectionApi.gPay(productId, outTradeNo, "", "", 5, errorMsg, -9999, "");
            GSCallbackHelper.onPayFailed(5, errorMsg);
            return;
        }

        // The ad pay event is sent before the purchase starts, so it fires even if the purchase
        // later fails.
        AdHelper.startPay(mContext);

        // The uid and user name come from the logged-in user rather than from the caller.
        new PayHelper().pay(user.getUid(), user.getuName(), cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo, payType);
    }

    @Override
    public void queryProductSkuDetails(Context context, ArrayList<String> skuList, GpPayType payType) {
        // Only GpPayType.SUBS selects the subscription query; any other type queries regular
        // products.
        GooglePayService.INSTANCE.queryProductSkuDetails(context, skuList, payType == GpPayType.SUBS);
    }

    @Override
    public void logout() {
        // Does nothing, and fires no callback, when no user is logged in. The role is cleared
        // before logging out, so a later pay call fails with code 5 until notifyZone runs again.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            GameModel.setRoleId(null);
            GameModel.setRoleName(null);

            new LogoutTask().logout();
            GSCallbackHelper.onLogout();
        }
    }

    @Override
    public void switchAccount() {
        // Uses logoutLocal instead of logout, fires onSwitchAccount, then calls login() to start a
        // fresh login flow. Which path login takes depends on whether UserModel still holds a user
        // at that point.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            GameModel.setRoleId(null);
            GameModel.setRoleName(null);

            new LogoutTask().logoutLocal();

            GSCallbackHelper.onSwitchAccount();

            login();
        }
    }

    @Override
    public void createRole(String roleId, String roleName, String cpServerId, String cpServerName) {
        // Silently ignored without a user; the ad event is sent only after the create-role task
        // has been started.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            new CreateRoleTask().createRole(roleId, roleName, cpServerId, cpServerName);

            //广告事件上报
            AdHelper.createRole(mContext);
        }
    }

    @Override
    public void queryHistoryOrders(int queryPeriod, long startTime, long endTime, int pageSize, String nextPageToken) {
        // Without a user, reports code 4 and never starts the task.
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.queryOrders(false, 4, errorMsg, startTime, endTime, pageSize, nextPageToken);
            GSCallbackHelper.onQueryHistoryOrdersFail(4, errorMsg);
            return;
        }
        // The listener captures the request values. On success it logs the new page token returned
        // by the server, and on failure it logs the token the caller passed in.
        new PayHistoryTask().execute(queryPeriod, startTime, endTime, pageSize, nextPageToken, new HistoryOrderListener() {
            @Override
            public void onSuccess(String history, String newPageToken) {
                CollectionApi.queryOrders(true, 0, "", startTime, endTime, pageSize, newPageToken);
                GSCallbackHelper.onQueryHistoryOrdersSuccess(history, newPageToken);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                CollectionApi.queryOrders(false, errorCode, errorMsg, startTime, endTime, pageSize, nextPageToken);
                GSCallbackHelper.onQueryHistoryOrdersFail(errorCode, errorMsg);
            }
        });
    }

    @Override
    public String getUDID() {
        // Prefers the id held in GameModel and falls back to HwIdHelper when that is null or
        // empty. The fallback is not stored back, so each call without a model value asks
        // HwIdHelper again.
        String udid = GameModel.getUdid();
        if (TextUtils.isEmpty(udid)) {
            udid = HwIdHelper.getUdid(mContext);
        }
        return udid;
    }

    @Override
    public void queryExchangeProducts() {
        new GoogleExchangeHelper().queryExchangeProducts(mContext);
    }

    @Override
    public void receiveExchangeProduct(String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo) {
        // Unlike pay, a missing user is reported here as code 3, while a missing role name is
        // still code 5.
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.receive(productId, outTradeNo, "", "", 3, errorMsg, -9999, "");
            GSCallbackHelper.onReceiveExchangeProductFail(3, errorMsg);
            return;
        }

        String roleName = GameModel.getRoleName();
        if (TextUtils.isEmpty(roleName)) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_notify_zone_before_pay"));
            CollectionApi.receive(productId, outTradeNo, "", "", 5, errorMsg, -9999, "");
            GSCallbackHelper.onReceiveExchangeProductFail(5, errorMsg);
            return;
        }

        new GoogleExchangeHelper().receiveExchangeProduct(mContext, cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo);
    }

    @Override
    public void shareRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ShareHelper.shareRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void twitterShare(Activity activity, String content) {
        ShareHelper.twitterShare(activity, content);
    }

    @Override
    public void twitterShare(Activity activity, String content, Uri uri) {
        ShareHelper.twitterShareImage(activity, content, uri);
    }

    @Override
    public void facebookShare(Activity activity, String content) {
        ShareHelper.facebookShare(activity, content);
    }

    @Override
    public void facebookShare(Activity activity, Uri uri) {
        ShareHelper.facebookShare(activity, uri);
    }

    @Override
    public void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        AdHelper.appsflyerTrackEvent(context, eventName, eventValue);
    }

    @Override
    public void firebaseTrackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        AdHelper.firebaseTrackEvent(context, eventName, eventValue);
    }

    @Override
    public void showGameTerms() {
        // Does nothing before init has run.
        if (isInit) {
            Router.getInstance().build("/loginMenu/PreLoginContractsActivity").navigation();
        }

    }

    @Override
    public void showUserAgreement(int cpServerArea) {
        // Type 3 selects the user agreement. For example, with app id "100" and area 2 this yields
        // loginContractHost + "/userAgreement.html?game_id=100&type=3&cp_server_area=2".
        String url = Host.loginContractHost + "/userAgreement.html?game_id=" + GameModel.getAppId() + "&type=" + 3 + "&cp_server_area=" + cpServerArea;
        // For is0914PlatForm, the URL uses the same query but the lowercase path
        // "/useragreement.html".
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            url = Host.loginContractHost + "/useragreement.html?game_id=" + GameModel.getAppId() + "&type=" + 3 + "&cp_server_area=" + cpServerArea;
        }
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }

    @Override
    public void showPrivacyPolicy(int cpServerArea) {
        // Same URL scheme as showUserAgreement, with type 4 selecting the privacy policy.
        String url = Host.loginContractHost + "/userAgreement.html?game_id=" + GameModel.getAppId() + "&type=" + 4 + "&cp_server_area=" + cpServerArea;
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            url = Host.loginContractHost + "/useragreement.html?game_id=" + GameModel.getAppId() + "&type=" + 4 + "&cp_server_area=" + cpServerArea;
        }
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }

    @Override
    public void showNotice(String url) {
        Router.getInstance().build("/web/NotificationActivity").withString("url", url).navigation();
    }

    @Override
    public void userCenter(String roleId, String roleName, String cpServerId, String customData) {
        //9966 平台不使用此入口
        if (GameModel.getCurrentPlatform().is9966PlatForm()) {
            return;
        }
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            // These static fields are set before navigating so that UserCenterActivity can read
            // them. An empty roleId is replaced by udid and adid joined with a colon, for example
            // "U1" and "A1" give "U1:A1".
            UserCenterActivity.mRoleId = roleId;
            if (TextUtils.isEmpty(roleId)) {
                UserCenterActivity.mRoleId = GameModel.getUdid() + ":" + GameModel.getAdid();
            }
            UserCenterActivity.mRoleName = roleName;
            UserCenterActivity.mCpServerId = cpServerId;
            UserCenterActivity.mCustomData = customData;
            // isTourist is true only for login type 3, the value the tourist cache login uses.
            Router.getInstance().build("/userCenter/UserCenterActivity")
                    .withBoolean("isTourist", user.getLoginType() == 3)
                    .navigation();
        }
    }

    @Override
    public void userCenter() {
        //仅 9966 平台使用此入口
        if (!GameModel.getCurrentPlatform().is9966PlatForm()) {
            return;
        }
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            Router.getInstance().build("/userCenter/UserCenterActivity")
                    .withBoolean("isTourist", user.getLoginType() == 3)
                    .navigation();
        }
    }

    @Override
    public void userInfo() {
        // Without a user, fails with code 10. Otherwise it sends eight fields, with expires
        // converted to a string and login_type kept as an int.
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String errorMsg = mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout"));
            GSCallbackHelper.onGetUserInfoFailed(10, errorMsg);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", user.getUid());
        bundle.putString("username", user.getuName());
        bundle.putString("access_token", user.getAccessKey());
        bundle.putString("expire_times", String.valueOf(user.getExpires()));
        bundle.putString("refresh_token", user.getRefreshToken());
        bundle.putString("avatar", user.getFace());
        bundle.putString("s_avatar", user.getsFace());
        bundle.putInt("login_type", user.getLoginType());

        GSCallbackHelper.onGetUserInfoSuccess(bundle);
    }

    @Override
    public void customerService() {
        //仅 9966 平台使用此入口
        if (!GameModel.getCurrentPlatform().is9966PlatForm()) {
            return;
        }
        Router.getInstance().build("/web/CustomerServiceActivity").navigation();
    }

    @Override
    public void customerService(Activity activity, String uid, String userName, String serverId, String customData) {
        if (GameModel.getCurrentPlatform().is9966PlatForm()) {//9966 平台不使用 AIHelp 客服
            return;
        }
        String userId = uid;
        // An empty uid is replaced by "udid:adid", the same fallback id userCenter uses for an
        // empty role id.
        if (TextUtils.isEmpty(userId)) {
            userId = GameModel.getUdid() + ":" + GameModel.getAdid();
        }
        AiHelpService.INSTANCE.showAllFAQSections(activity, userId, userName, serverId, customData);
    }

    /**
     * 启动未读消息计数轮询服务
     */
    @Override
    public void startUnreadMessageCountPolling(MessageCountArrivedCallback callback) {
        AiHelpService.INSTANCE.startUnreadMessageCountPolling(callback);
    }

    @Override
    public void updateCSUserInfo(String uid, String userName, String serverId, String customData) {
        if (GameModel.getCurrentPlatform().is9966PlatForm()) {//9966 平台不使用 AIHelp 客服
            return;
        }
        String userId = uid;
        // Same fallback id as customerService; the two trailing empty strings are passed as they
        // stand.
        if (TextUtils.isEmpty(uid)) {
            userId = GameModel.getUdid() + ":" + GameModel.getAdid();
        }
        AiHelpService.INSTANCE.updateUserInfo(userId, userName, serverId, customData, "", "");
    }

    @Override
    public void setNightPushEnabled(boolean isEnabled) {
        // The flag is stored as 1 or 0 in both the shared constant and preferences. All four
        // agreement statuses are then synced as one JSON string with a millisecond timestamp. The
        // map capacity matches its two entries, and the plain StringCallback leaves the server
        // response unhandled here.
        Map<String, String> params = new HashMap<>(2);
        JsonObject dataJsonObject = new JsonObject();

        AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS = isEnabled ? 0x01 : 0x00;
        GameSpUtils.getInstance().putInt("night_agreement_status", AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS);
        dataJsonObject.addProperty("night_agreement_status", AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS);
        dataJsonObject.addProperty("user_agreement_status", AgreementConstant.ENABLE__USER_AGREEMENT_STATUS);
        dataJsonObject.addProperty("privacy_agreement_status", AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS);
        dataJsonObject.addProperty("third_agreement_status", AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS);

        params.put("agreement_data", dataJsonObject.toString());
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/sync_agreement_status",
                params, new StringCallback());
    }

    @Override
    public boolean getNightPushEnabled() {
        // Reads the value setNightPushEnabled stored; the default 0 makes this false when it was
        // never set.
        return GameSpUtils.getInstance().getInt("night_agreement_status", 0) == 1;
    }

    @Override
    public void recaptcha(String url, RecaptchaWindType type, RecaptchaResultCallBack listener) {
        RecaptchaManager.recaptcha(url, type, listener);
    }

    @Override
    public void appOnline(Activity activity) {
        DataCollect.getInstance().appOnline(activity);
    }

    @Override
    public void appOffline(Activity activity) {
        DataCollect.getInstance().appOffline(activity);
    }

    /**
     * Order of teardown: data collection is closed, the "login" callback is unregistered, then
     * Skynet plugins are stopped only if Skynet is installed.
     */
    @Override
    public void appDestroy(Activity activity) {
        DataCollect.getInstance().appDestroy(activity);
        dcDestroy(activity);
        if (Skynet.isInstalled()) Skynet.with().stopAllPlugins();
    }

    private void dcDestroy(Activity activity) {
        // Removes the callback by the same "login" key that dcInit registers.
        GlobalCallbackManager.getInstance().removeCallback("login");
    }

    private void dcInit(Activity activity) {
        // Runs on each "login" event published through GlobalCallbackManager. It builds the
        // collection parameters from the GameModel ids plus the uid and mid in the event bundle,
        // then starts DataCollect with the Activity captured at the latest init.
        GlobalCallbackManager.getInstance().registerCallback("login", new GlobalCallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                LogUtils.d("dcInit", "start dcInit");
                DataParamsModel model = new DataParamsModel();
                model.setMerchant_id(GameModel.getMerchantId());
                model.setApp_id(GameModel.getAppId());
                model.setServer_id(GameModel.getServerId());
                model.setUid(data.getString("uid"));
                model.setMid(data.getString("mid"));

                DataCollect.getInstance().dCInit(activity, model);
                LogUtils.d("dcInit", "dcInit success");
            }
        });
    }

    /**
     * Holder class whose loading creates the singleton on first getInstance call.
     */
    private static class Inner {
        private static GameSDKImpl INSTANCE = new GameSDKImpl();
    }
}
