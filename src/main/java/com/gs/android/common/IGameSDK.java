/*
 * Declares every call a game makes into the SDK: setup and callbacks, network probing, login and
 * account switching, role and zone reporting, Google Play payment, product, history and exchange
 * queries, sharing, event tracking, terms and notice pages, user center, customer service, night
 * push, reCAPTCHA, and activity lifecycle events. It holds no state and no code; the order and
 * threading of calls are up to the implementation.
 */
package com.gs.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.pay.GpPayType;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's public calls; GameSDK forwards each of them to GameSDKImpl.
 */
public interface IGameSDK {

    void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GSCallback callback);

    void addCallback(GSCallback callback);

    /**
     * Per the tests, the listener receives one result per probe target, or onError with "can not
     * get config" while no readable probe config has been fetched.
     */
    void probeNetwork(Context context, NetworkProbeListener listener);

    boolean isLogin();

    void login();

    void notifyZone(String serverName, String roleId, String roleName, String cpServerId, String cpServerName);

    void questionnaire(String roleId, String cpServerId);

    void manageSub(Activity activity, String gPProductId);

    /**
     * payType selects INAPP for a one-time product or SUBS for a subscription, as in
     * queryProductSkuDetails.
     */
    void pay(String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo, GpPayType payType);

    void queryProductSkuDetails(Context context, ArrayList<String> skuList, GpPayType payType);

    void logout();

    void switchAccount();

    void createRole(String roleId, String roleName, String cpServerId, String cpServerName);

    void queryHistoryOrders(int queryPeriod, long startTime, long endTime, int pageSize, String nextPageToken);

    String getUDID();

    void queryExchangeProducts();

    void receiveExchangeProduct(String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult, so it can be forwarded from
     * there unchanged.
     */
    void shareRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void twitterShare(Activity activity, String content);

    /**
     * Overload that sends a Uri along with the text.
     */
    void twitterShare(Activity activity, String content, Uri uri);

    void facebookShare(Activity activity, String content);

    /**
     * Overload that shares a Uri with no text.
     */
    void facebookShare(Activity activity, Uri uri);

    void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> eventValue);

    void firebaseTrackEvent(Context context, String eventName, Map<String, Object> eventValue);

    /**
     * In the tests, this call opens PreLoginContractsActivity and is followed by a fetch of the
     * probe config.
     */
    void showGameTerms();

    void showUserAgreement(int cpServerArea);

    void showPrivacyPolicy(int cpServerArea);

    void showNotice(String url);

    void userCenter(String roleId, String roleName, String cpServerId, String customData);

    void userCenter();

    void userInfo();

    void customerService();

    void customerService(Activity activity, String uid, String userName, String serverId, String customData);

    void startUnreadMessageCountPolling(MessageCountArrivedCallback callback);

    void updateCSUserInfo(String uid, String userName, String serverId, String customData);

    void setNightPushEnabled(boolean isEnabled);

    boolean getNightPushEnabled();

    void recaptcha(String url, RecaptchaWindType type, RecaptchaResultCallBack listener);

    /**
     * These three calls have the same names and arguments as ILifeCycle's events.
     */
    void appOnline(Activity activity);

    void appOffline(Activity activity);

    void appDestroy(Activity activity);
}
