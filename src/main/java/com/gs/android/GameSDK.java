package com.gs.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.common.GameSDKImpl;
import com.gs.android.pay.GpPayType;
import com.calvalio.networkprobe.listener.NetworkProbeListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * GameSDK
 */
public class GameSDK {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * GameSDK, never one whose mGameSDKImpl is still unset.
     */
    private static volatile GameSDK sInstance;
    private GameSDKImpl mGameSDKImpl;

    /**
     * Private, so getInstance is the only way to get a GameSDK. The GameSDKImpl is fetched once
     * here. Every public method below forwards its arguments to it unchanged, so null or empty
     * input gets whatever handling GameSDKImpl gives it.
     */
    private GameSDK() {mGameSDKImpl = GameSDKImpl.getInstance();}

    /**
     * 单例
     *
     * @return GameSDK
     */
    public static GameSDK getInstance() {
        // The unlocked check comes first, so calls after the instance exists never take the lock.
        if (null == sInstance) {
            //双重检验锁定
            synchronized (GameSDK.class) {
                // Checked again under the lock because two threads can both pass the first check.
                // Without this, the second thread would build another GameSDK and overwrite the
                // first.
                if (null == sInstance) {
                    sInstance = new GameSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册callback
     *
     * @param callback GSCallback
     */
    public void addCallback(GSCallback callback) {
        mGameSDKImpl.addCallback(callback);
    }


    /**
     * appDestroy
     *
     * @param context context
     */
    public void appDestroy(Activity context) {
        mGameSDKImpl.appDestroy(context);
    }

    /**
     * appOffline
     *
     * @param context context
     */
    public void appOffline(Activity context) {
        mGameSDKImpl.appOffline(context);
    }

    /**
     * appOnline
     *
     * @param context context
     */
    public void appOnline(Activity context) {
        mGameSDKImpl.appOnline(context);
    }

    /**
     * 上报appsflyer事件
     *
     * @param context   context
     * @param eventName eventName
     * @param values    values
     */
    public void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> values) {
        mGameSDKImpl.appsflyerTrackEvent(context, eventName, values);
    }

    /**
     * 上报角色创建数据
     *
     * @param roleId       roleId
     * @param roleName     roleName
     * @param cpServerId   cpServerId
     * @param cpServerName cpServerName
     */
    public void createRole(String roleId, String roleName, String cpServerId, String cpServerName) {
        mGameSDKImpl.createRole(roleId, roleName, cpServerId, cpServerName);
    }

    /**
     * 客服登录调启
     */
    public void customerService() {
        mGameSDKImpl.customerService();
    }


    /**
     * 游戏中客服调启
     *
     * @param context    context
     * @param userId     userId
     * @param userName   userName
     * @param serverId   serverId
     * @param customData customData
     */
    public void customerService(Activity context, String userId, String userName, String serverId,
                                String customData) {
        // Unlike the no-argument customerService, this passes the Activity plus user id, user
        // name, server id and custom data through.
        mGameSDKImpl.customerService(context, userId, userName, serverId, customData);
    }

    /**
     * facebook 分享内容到facebook
     *
     * @param context context
     * @param content content
     */
    public void facebookShare(Activity context, String content) {
        // Shares text. The Uri overload below shares an image instead.
        mGameSDKImpl.facebookShare(context, content);
    }

    /**
     * facebook 分享图片到facebook
     *
     * @param content content
     */
    public void facebookShare(Activity context, Uri content) {
        mGameSDKImpl.facebookShare(context, content);
    }

    /**
     * 上报firebase事件
     *
     * @param context   context
     * @param eventName eventName
     * @param values    values
     */
    public void firebaseTrackEvent(Context context, String eventName, Map<String, Object> values) {
        mGameSDKImpl.firebaseTrackEvent(context, eventName, values);
    }

    /**
     * 获取免打扰开关状态
     */
    public boolean getNightPushEnabled() {
        return mGameSDKImpl.getNightPushEnabled();
    }

    /**
     * 获取udid
     *
     * @return String
     */
    public String getUDID() {
        return mGameSDKImpl.getUDID();
    }

    /**
     * 初始化
     *
     * @param activity   activity
     * @param merchantId 渠道id
     * @param appId      游戏id
     * @param serverId   区服id
     * @param appKey     游戏密钥
     * @param callback   回调
     */
    public void init(Activity activity, String merchantId, String appId, String serverId,
                     String appKey, GSCallback callback) {
        mGameSDKImpl.init(activity, merchantId, appId, serverId, appKey, callback);
    }

    /**
     * 是否登录了
     *
     * @return boolean
     */
    public boolean isLogin() {
        return mGameSDKImpl.isLogin();
    }

    /**
     * 登录
     */
    public void login() {
        mGameSDKImpl.login();
    }

    /**
     * 登出
     */
    public void logout() {
        mGameSDKImpl.logout();
    }

    /**
     * 订阅
     */
    public void manageSub(Activity context, String productId) {
        mGameSDKImpl.manageSub(context, productId);
    }


    /**
     * 通知区服数据
     *
     * @param serverName   serverName
     * @param roleId       roleId
     * @param roleName     roleName
     * @param cpServerId   cpServerId
     * @param cpServerName cpServerName
     */
    public void notifyZone(String serverName, String roleId, String roleName, String cpServerId,
                           String cpServerName) {
        mGameSDKImpl.notifyZone(serverName, roleId, roleName, cpServerId, cpServerName);
    }

    /**
     * 调起支付
     *
     * @param cpServerId    cpServerId
     * @param cpServerName  cpServerName
     * @param outTradeNo    outTradeNo
     * @param productId     productId
     * @param notifyUrl     notifyUrl
     * @param extensionInfo extensionInfo
     */
    public void pay(String cpServerId, String cpServerName, String outTradeNo, String productId,
                    String notifyUrl, String extensionInfo) {
        // This overload always pays with GpPayType.INAPP. Use the seven-argument pay for any other
        // type.
        mGameSDKImpl.pay(cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo,
            GpPayType.INAPP);
    }


    /**
     * 调起支付
     *
     * @param cpServerId    cpServerId
     * @param cpServerName  cpServerName
     * @param outTradeNo    outTradeNo
     * @param productId     productId
     * @param notifyUrl     notifyUrl
     * @param extensionInfo extensionInfo
     */
    public void pay(String cpServerId, String cpServerName, String outTradeNo, String productId,
                    String notifyUrl, String extensionInfo, GpPayType gpPayType) {
        mGameSDKImpl.pay(cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo, gpPayType);
    }

    /**
     * 探测网络信息
     */
    public void probeNetwork(Context context, NetworkProbeListener listener) {
        mGameSDKImpl.probeNetwork(context, listener);
    }

    /**
     * 查询可领取的兑换码
     */
    public void queryExchangeProducts() {
        mGameSDKImpl.queryExchangeProducts();
    }

    /**
     * 查询历史订单
     *
     * @param queryPeriod 查询周期
     * @param size        每页大小
     * @param nextToken   下一页token
     */
    public void queryHistoryOrders(int queryPeriod, int size, String nextToken) {
        // Filters by query period only, and both times are sent as -1L. The time-range overload
        // below does the reverse and sends -1 as the period, so this class never combines the two
        // filters in one query.
        mGameSDKImpl.queryHistoryOrders(queryPeriod, -1L, -1L, size, nextToken);
    }

    /**
     * 查询历史订单
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param size      每页大小
     * @param nextToken 下一页token
     */
    public void queryHistoryOrders(long startTime, long endTime, int size, String nextToken) {
        // Filters by time range only, and the query period is sent as -1.
        mGameSDKImpl.queryHistoryOrders(-1, startTime, endTime, size, nextToken);
    }

    /**
     * 查询商品信息
     */
    public void queryProductSkuDetails(Context context, ArrayList<String> productIds,
                                       GpPayType gpPayType) {
        mGameSDKImpl.queryProductSkuDetails(context, productIds, gpPayType);
    }

    /**
     * 打开调查问卷
     *
     * @param roleId     roleId
     * @param cpServerId cpServerId
     */
    public void questionnaire(String roleId, String cpServerId) {
        mGameSDKImpl.questionnaire(roleId, cpServerId);
    }

    /**
     * @param url    业务具体的页面
     * @param type   验证方式
     * @param result 验证结果
     */
    public void recaptcha(String url, RecaptchaWindType type, RecaptchaResultCallBack result) {
        mGameSDKImpl.recaptcha(url, type, result);
    }

    /**
     * 领取兑换码商品
     *
     * @param cpServerId    cpServerId
     * @param cpServerName  cpServerName
     * @param outTradeNo    outTradeNo
     * @param productId     productId
     * @param notifyUrl     notifyUrl
     * @param extensionInfo extensionInfo
     */
    public void receiveExchangeProduct(String cpServerId, String cpServerName, String outTradeNo,
                                       String productId, String notifyUrl, String extensionInfo) {
        mGameSDKImpl.receiveExchangeProduct(cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo);
    }

    /**
     * 设置免打扰开关状态
     */
    public void setNightPushEnabled(boolean enable) {
        mGameSDKImpl.setNightPushEnabled(enable);
    }

    /**
     * shareRequestPermissionsResult
     *
     * @param activity      activity
     * @param requestCode   requestCode
     * @param permissions   permissions
     * @param grantResults  grantResults
     */
    public void shareRequestPermissionsResult(Activity activity, int requestCode,
                                              String[] permissions, int[] grantResults) {
        // Pass the requestCode, permissions and grantResults exactly as the Activity received them
        // in its permission result.
        mGameSDKImpl.shareRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * 显示游戏条款
     */
    public void showGameTerms() {
        mGameSDKImpl.showGameTerms();
    }

    /**
     * 显示游戏公告
     *
     * @param url url
     */
    public void showNotice(String url) {
        mGameSDKImpl.showNotice(url);
    }

    /**
     * 显示隐私政策
     *
     * @param cpServerArea cpServerArea
     */
    public void showPrivacyPolicy(int cpServerArea) {
        mGameSDKImpl.showPrivacyPolicy(cpServerArea);
    }

    /**
     * 显示用户协议
     *
     * @param cpServerArea cpServerArea
     */
    public void showUserAgreement(int cpServerArea) {
        mGameSDKImpl.showUserAgreement(cpServerArea);
    }

    /**
     * 消息数量
     *
     * @param gsMessageCountArrivedCallback gs消息通知
     */
    public void startUnreadMessageCountPolling(
        MessageCountArrivedCallback gsMessageCountArrivedCallback) {
        mGameSDKImpl.startUnreadMessageCountPolling(gsMessageCountArrivedCallback);
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        mGameSDKImpl.switchAccount();
    }

    /**
     * twitter 分享
     *
     * @param context context
     * @param content content
     */
    public void twitterShare(Activity context, String content) {
        mGameSDKImpl.twitterShare(context, content);
    }

    /**
     * twitter 分享带图片
     *
     * @param context   context
     * @param content   content
     * @param imagePath imagePath
     */
    public void twitterShare(Activity context, String content, Uri imagePath) {
        // The Uri makes this the image variant. The two-argument twitterShare sends text only.
        mGameSDKImpl.twitterShare(context, content, imagePath);
    }

    /**
     * 更新客服信息
     *
     * @param userId     userId
     * @param userName   userName
     * @param serverId   serverId
     * @param customData customData
     */
    public void updateCSUserInfo(String userId, String userName, String serverId, String customData) {
        mGameSDKImpl.updateCSUserInfo(userId, userName, serverId, customData);
    }

    /**
     * 显示用户中心
     */
    public void userCenter() {
        mGameSDKImpl.userCenter();
    }

    /**
     * 显示用户中心
     *
     * @param roleId     roleId
     * @param roleName   roleName
     * @param cpServerId cpServerId
     * @param customData customData
     */
    public void userCenter(String roleId, String roleName,
                           String cpServerId, String customData) {
        // Unlike the no-argument userCenter, this passes role id, role name, server id and custom
        // data explicitly.
        mGameSDKImpl.userCenter(roleId, roleName, cpServerId, customData);
    }

    /**
     * 用户信息
     */
    public void userInfo() {
        mGameSDKImpl.userInfo();
    }

}
