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

    void init(Activity activity, String appId, String appKey, String gameId, String uAppId, GSCallback callback);

    void addCallback(GSCallback callback);

    void probeNetwork(Context context, NetworkProbeListener listener);

    boolean isLogin();

    void login();

    void notifyZone(String serverName, String roleId, String roleName, String lv, String vip);

    void questionnaire(String roleId, String cpServerId);

    void manageSub(Activity activity, String gPProductId);

    void pay(String gpProductId, String productName, String zoneId, String cpOrderId, String zoneName, String extra, GpPayType payType);

    void queryProductSkuDetails(Context context, ArrayList<String> skuList, GpPayType skType);

    void logout();

    void switchAccount();

    void createRole(String zoneId, String zoneName, String lv, String vip);

    void queryHistoryOrders(int startMonth, long startTime, long endTime, int pageSize, String nextPageToken);

    String getUDID();

    void queryExchangeProducts();

    void receiveExchangeProduct(String productId, String productName, String zoneId, String productNumber, String zoneName, String extra);

    void shareRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void twitterShare(Activity activity, String content);

    void twitterShare(Activity activity, String content, Uri uri);

    void facebookShare(Activity activity, String content);

    void facebookShare(Activity activity, Uri uri);

    void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> eventValue);

    void firebaseTrackEvent(Context context, String eventName, Map<String, Object> eventValue);

    void showGameTerms();

    void showUserAgreement(int cpServerArea);

    void showPrivacyPolicy(int cpServerArea);

    void showNotice(String url);

    void userCenter(String roleId, String roleName, String cpServerId, String customData);

    void userCenter();

    void userInfo();

    void customerService();

    void customerService(Activity activity, String uid, String name, String email, String gender);

    void startUnreadMessageCountPolling(MessageCountArrivedCallback callback);

    void updateCSUserInfo(String uid, String name, String email, String gender);

    void setNightPushEnabled(boolean isEnabled);

    boolean getNightPushEnabled();

    void recaptcha(String data, RecaptchaWindType type, RecaptchaResultCallBack listener);

    void appOnline(Activity activity);

    void appOffline(Activity activity);

    void appDestroy(Activity activity);
}
