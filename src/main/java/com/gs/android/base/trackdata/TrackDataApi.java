/*
 * Sets up APM crash and network monitoring and event tracking, and offers static helpers that turn
 * SDK events into tracked page-view, click and custom events. initSkynet configures Skynet once;
 * on later calls it restarts the plugins if they look stopped. initTrack gives Track a delegate
 * that reads identifiers from GameModel and UserModel each time it is asked. Every report helper
 * passes true, an empty string and "2" as fixed arguments and hands an optional parameter map
 * through. The login, guest-upgrade and pay result helpers encode success as "1" and failure as
 * "2".
 */
package com.gs.android.base.trackdata;

import android.app.Application;
import android.os.Build;

import com.base.apm.Skynet;
import com.base.apm.jcrash.JCrashPlugin;
import com.base.apm.network.NetworkPlugin;
import com.base.apm.network.NetworkTraceConfig;
import com.base.apm.plugin.Plugin;
import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.platform.PlatformConstant;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据埋点
 *
 */

public class TrackDataApi {

    /**
     * Set on the first initSkynet call and never reset, so the builder setup runs at most once per
     * process.
     */
    private static boolean isApmInit = false;
    private static final String TAG = "TrackDataApi";

    //初始化apm
    public static void initSkynet(Application application) {

        // Later calls check only the first plugin the HashSet iterator yields, and that order is
        // unspecified. If that plugin reports started, nothing happens; otherwise all plugins
        // start again. An empty set makes iterator.next throw NoSuchElementException.
        if (isApmInit) {
            HashSet<Plugin> plugins = Skynet.with().getPlugins();
            if (plugins != null) {
                Iterator<Plugin> iterator = plugins.iterator();
                Plugin next = iterator.next();
                if (next.isPluginStarted())
                    return;
            }

            Skynet.with().startAllPlugins();
            return;
        }
        // The flag is set before the builder steps, so an exception below still sends every later
        // call down the restart path.
        isApmInit = true;

        Skynet.Builder builder = new Skynet.Builder(application);
        builder.isDebug(false);
        builder.plugin(new JCrashPlugin());
        NetworkTraceConfig.Builder networkBuilder = new NetworkTraceConfig.Builder();
        networkBuilder.traceNetSuccessEnable(true);
        networkBuilder.traceNetFailEnable(true);
        // Both successful and failed network requests are traced, and the aggregation number 10 is
        // passed to the plugin as is.
        networkBuilder.setAggregationNum(10);
        builder.plugin(new NetworkPlugin(networkBuilder.build()));
        builder.patchListener(new DefaultSkynetPluginListener(application));
        Skynet.init(builder.build());
        Skynet.with().startAllPlugins();
    }

    //初始化Track
    public static void initTrack(Application application) {
        // Each getter reads GameModel or UserModel when Track calls it, so values such as the uid
        // follow the current state rather than the state at init.
        Track.getInstance().init(application, new TrackBaseInfoDelegate() {
                    @Override
                    public String getMerchantId() {
                        return GameModel.getMerchantId();
                    }

                    @Override
                    public String getGameId() {
                        return GameModel.getAppId();
                    }

                    @Override
                    public String getUdid() {
                        return GameModel.getUdid();
                    }

                    @Override
                    public String getChannelId() {
                        return GameModel.getChannelId();
                    }

                    @Override
                    public String getServerId() {
                        return GameModel.getServerId();
                    }

                    @Override
                    public String getUid() {
                        // Returns an empty string instead of null while no user is stored.
                        User user = UserModel.getInstance().getUser();
                        if (user != null) {
                            return user.getUid();

                        }
                        return "";
                    }

                    @Override
                    public String getOSVersion() {
                        return GameModel.getPfVer();
                    }

                    @Override
                    public String getModel() {
                        return GameModel.getModel();
                    }

                    @Override
                    public String getBrand() {
                        return Build.BRAND;
                    }

                    @Override
                    public String getSdkVer() {
                        // Sent with every event. The SDK type below is fixed; edit it with any
                        // release that changes the SDK.
                        return PlatformConstant.getSdkVersion();
                    }

                    @Override
                    public String getSdkType() {
                        return "global_8877";
                    }

                    @Override
                    public String getAdid() {
                        return GameModel.getAdid();
                    }

                    // The bdid, game open id and buvid are always reported as empty strings.
                    @Override
                    public String getBdid() {
                        return "";
                    }

                    @Override
                    public String getGameOpenId() {
                        return "";
                    }

                    @Override
                    public String getBuvid() {
                        return "";
                    }


                    @Override
                    public String getReportUrl() {
                        //上报地址
                        return Host.trackApmReportHost;
                    }

                    @Override
                    public String getConfigUrl() {
                        //埋点配置地址
                        return Host.trackApmConfigHost;
                    }


                    // These read the current platform object on each call, so
                    // GameModel.getCurrentPlatform() must be non-null whenever Track asks for
                    // them.
                    @Override
                    public String getProductId() {
                        return GameModel.getCurrentPlatform().getApmProductId();
                    }

                    @Override
                    public String getLogTopicId() {
                        //LogService 对应的 log_topic 参数
                        return GameModel.getCurrentPlatform().getApmLogTopicId();
                    }

                    @Override
                    public String getLogAppId() {
                        //LogService 对应的 app_id 参数
                        return GameModel.getCurrentPlatform().getApmLogAppId();
                    }

                    @Override
                    public boolean enableReport() {
                        //实时上传开关
                        return true;
                    }
                }
        );
        Track.resetSwitchState(true, true, false);
    }


    /**
     * 页面埋点
     * pageName 页面名称
     * eventName. 事件名称
     */
    public static void pageViewEvent(String pageName, String eventName) {
        // Logs the event and then reports it with a null parameter map. The overload below passes
        // the caller's map through.
        LogUtils.d(TAG, "pageViewEvent pageName：" + pageName + " eventID：" + eventName);
        Track.getInstance().reportPageViewEvent(true, pageName, eventName, "", "2", null);
    }

    /**
     * 页面埋点（自定义参数）
     * pageName 页面名称
     * eventName. 事件名称
     */

    public static void pageViewEvent(String pageName, String eventId, Map<String, String> params) {
        // A null params is logged as an empty string and passed to Track as null.
        LogUtils.d(TAG, "pageViewEvent pageName：" + pageName + " eventID：" + eventId +
                "params " + (params == null ? "" : params.toString()));
        Track.getInstance().reportPageViewEvent(true, pageName, eventId, "", "2", params);
    }

    /**
     * 事件点击埋点
     * pageName 页面名称
     * eventName. 事件名称
     */
    public static void clickEvent(String pageName, String eventName) {
        // Uses the same fixed arguments as pageViewEvent but reports through reportClickEvent.
        LogUtils.d(TAG, "clickEvent pageName：" + pageName + " eventID：" + eventName);
        Track.getInstance().reportClickEvent(true, pageName, eventName, "", "2", null);
    }


    /**
     * 事件点击埋点(自定义参数)
     * pageName 页面名称
     * eventName. 事件名称
     */
    public static void clickEvent(String pageName, String eventId, Map<String, String> params) {
        LogUtils.d(TAG, "clickEvent pageName：" + pageName + " eventID：" + eventId +
                "params " + (params == null ? "" : params.toString()));
        Track.getInstance().reportClickEvent(true, pageName, eventId, "", "2", params);
    }

    /**
     * 自定义事件埋点
     * pageName 页面名称
     * eventName 事件名称
     */
    public static void customEvent(String pageName, String eventName) {

        // Unlike the other helpers, the custom-event methods write no debug log.
        Track.getInstance().reportCustomEvent(true, pageName, eventName, "", "2", null);
    }

    /**
     * 自定义事件埋点
     * pageName 页面名称
     * eventName 事件名称
     */
    public static void customEvent(String pageName, String eventID, Map<String, String> params) {
        Track.getInstance().reportCustomEvent(true, pageName, eventID, "", "2", params);
    }

    /**
     * 登陆配置埋点
     */
    public static void chooseAccountType(String type) {
        // Reports the choice as a click on page "login" with event "choose_account_type" and the
        // type as the only parameter.
        LogUtils.d(TAG, "chooseAccountType accountType：" + type);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        TrackDataApi.clickEvent("login", "choose_account_type", params);
    }

    /**
     * 检测登陆情况埋点
     *
     * @param type    登陆 type
     * @param success 是否成功
     * @param code    错误码
     * @param msg     错误信息
     */
    public static void loginResult(String type, boolean success, int code, String msg) {
        // Delegates with isCacheLogin false, so is_cache_login is reported as "2".
        loginResult(type, false, success, code, msg);
    }

    /**
     * 游客绑定老账号
     */
    public static void guestUpgrade(String type) {
        // Reported as a page view, not a click, on page "guest".
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        TrackDataApi.pageViewEvent("guest", "guest_upgrade", params);
    }


    /**
     * 检测游客绑定老账号情况埋点
     *
     * @param type    type
     * @param success 是否成功
     * @param code    错误码
     * @param msg     错误信息
     */
    public static void guestUpgradeResult(String type, boolean success, int code, String msg) {

        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // The result is "1" on success and "2" on failure. The code is turned into a string, so -1
        // becomes "-1".
        params.put("result", success ? "1" : "2");
        params.put("code", String.valueOf(code));
        // A null msg is stored as a null value, which HashMap accepts.
        params.put("message", msg);

        TrackDataApi.pageViewEvent("guest", "guest_upgrade_result", params);
    }

    /**
     * 检测登陆情况埋点
     *
     * @param type         登陆 type
     * @param isCacheLogin 是否是缓存登陆
     * @param success      是否成功
     * @param code         错误码
     * @param msg          错误信息
     */
    public static void loginResult(String type, boolean isCacheLogin, boolean success, int code, String msg) {
        LogUtils.d(TAG, "loginResult type：" + type + "isSuccess：" + success + " code " + code + " message " + msg);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("result", success ? "1" : "2");
        params.put("code", String.valueOf(code));
        params.put("message", msg);
        // is_cache_login uses the same "1"/"2" encoding as result.
        params.put("is_cache_login", isCacheLogin ? "1" : "2");
        TrackDataApi.pageViewEvent("login", "login_result", params);
    }

    /**
     * 支付日志
     * type 支付类型
     */
    public static void payLog(String type, Map<String, String> map) {
        // A null map is replaced with a new one. A caller's map is changed in place and gains or
        // overwrites its "type" key.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("type", type);
        TrackDataApi.pageViewEvent("pay", "pay_infor", map);
    }

    /**
     * 支付结果
     * type 支付类型
     */
    public static void payResult(String type, boolean success, int code, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // Uses the same "1"/"2" result encoding as the login results.
        map.put("result", success ? "1" : "2");
        map.put("code", String.valueOf(code));
        map.put("message", message);

        TrackDataApi.pageViewEvent("pay", "pay_result", map);
    }

    /**
     * 分享结果
     *
     * @param type    类型
     * @param result  结果
     * @param message 信息
     */
    public static void shareResult(String type, int result, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        // Unlike the other result helpers, this one passes the caller's int straight through, so 0
        // becomes "0". It has no success mapping and no code field.
        map.put("result", String.valueOf(result));
        map.put("message", message);

        TrackDataApi.pageViewEvent("share", "share_result", map);
    }

}
