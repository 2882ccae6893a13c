/*
 * Holds the SDK's process-wide session state in static fields: the game identity passed to init,
 * app and device details collected during init, and values such as role and server name that
 * callers set later through the setters. init must run before the getters mean much, because it
 * stores the application context that the SDK version lookup, SDKConfig and the email-list
 * fallback in SDKConfig all use. It fills the device fields, then makes sure a platform object
 * exists and copies its name into the platform field. Only getCurrentPlatform takes a lock; every
 * other field is a plain static read and written without synchronization.
 */
package com.gs.android.base.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.gs.android.base.bussnessUtils.KeyUtils;
import com.gs.android.base.platform.IPlatform;
import com.gs.android.base.platform.PlatformFactory;
import com.gs.android.base.utils.CommonUtils;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class GameModel {
    /**
     * Created lazily by getCurrentPlatform under the class lock and kept for the rest of the
     * process; init reads this field directly right after forcing its creation.
     */
    private static IPlatform currentPlatform;

    private static String merchantId; //渠道号
    /**
     * init does not touch this field, so it stays "cn" unless setLang replaces it.
     */
    private static String lang = "cn"; //sdk语言
    private static String dp; //屏幕分辨率
    /**
     * This default is what getPlatform returns before init; init overwrites it with the name
     * reported by the platform object.
     */
    private static String platform = "google"; //当前游戏运行的平台
    /**
     * Only setPlatformType changes this from "3"; init leaves it alone.
     */
    private static String platformType = "3";
    private static String appId; //游戏id
    private static String appVer; //游戏版本号
    private static String appVerCode; //游戏版本号
    private static String channelId; //渠道id
    private static String serverId; //游戏服id
    private static String serverName; //游戏服名称
    private static String roleId; //角色id
    private static String roleName; //角色名字
    private static String appKey; //游戏密匙
    private static String udid; //设备唯一id
    /**
     * init fills this from KeyUtils for the context it is given.
     */
    private static String key;
    /**
     * init sets this to the first line of the ext.txt asset, or to "" when that asset is missing
     * or empty.
     */
    private static String adExt;
    /**
     * init leaves this field alone, so it stays null until setAdid is called.
     */
    private static String adid; //Google Advertiser ID
    /**
     * The "" initializers here mean these getters return empty strings rather than null before
     * init replaces them with CommonUtils values.
     */
    private static String pfVer = ""; //操作系统版本
    private static String model = ""; //手机型号
    private static String operators = ""; //运营商
    private static String net = ""; //网络类型
    private static String isRoot; //是否root
    private static String oneSdkVersion; //顶层SDK版本号 根据Manifest.xml里面的取值
    /**
     * Stays "" until setTraceId is called; init does not set it.
     */
    private static String traceId = ""; //追踪id
    private static String sdkLogType = "1";
    /**
     * Holds the application context rather than the caller's context, so keeping it in a static
     * field does not hold an Activity alive.
     */
    private static Context applicationContext;
    /**
     * Replaced by a new SDKConfig on every init call; because it is public, other code can read it
     * or swap it directly, and anything holding the old instance keeps stale values.
     */
    public static SDKConfig sdkConfig;

    public static String getAdExt() {
        return adExt;
    }

    public static String getAdid() {
        return adid;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getAppVerCode() {
        return appVerCode;
    }

    /**
     * 返回 init 时保存的 ApplicationContext
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * 初始化平台
     */
    public static IPlatform getCurrentPlatform() {
        // Locking on the class makes two threads racing on the first call build one platform
        // between them; every call takes the lock, even after the platform exists.
        synchronized (GameModel.class) {
            if (currentPlatform == null) {
                PlatformFactory platformFactory = new PlatformFactory();
                currentPlatform = platformFactory.getPlatForm();
            }
            return currentPlatform;
        }
    }

    public static String getDp() {
        return dp;
    }

    public static String getIsRoot() {
        return isRoot;
    }

    public static String getKey() {
        return key;
    }

    public static String getLang() {
        return lang;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static String getModel() {
        return model;
    }

    public static String getNet() {
        return net;
    }

    public static String getOneSdkVersion() {
        return oneSdkVersion;
    }

    public static String getOperators() {
        return operators;
    }

    public static String getPfVer() {
        return pfVer;
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getPlatformType() {
        return platformType;
    }

    public static String getRoleId() {
        return roleId;
    }

    public static String getRoleName() {
        return roleName;
    }

    public static String getSdkLogType() {
        return sdkLogType;
    }

    public static String getServerId() {
        return serverId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getTraceId() {
        return traceId;
    }

    public static String getUdid() {
        return udid;
    }

    /**
     * Expects a non-null context; the identity arguments are stored as given, null included. A
     * null activity does not stop init, because getDp catches the failure and dp becomes "".
     */
    public static void init(Context context, Activity activity, String merchantId, String appId, String serverId,
                            String appKey
    ) {
        // Must come first, because initOneSdkVersion and the SDKConfig constructor both read
        // applicationContext.
        applicationContext = context.getApplicationContext();
        initOneSdkVersion();
        sdkConfig = new SDKConfig(applicationContext);

        GameModel.merchantId = merchantId;    //sdk 渠道id
        GameModel.appId = appId;          //游戏id
        GameModel.serverId = serverId;            //区服id
        GameModel.appKey = appKey;            //游戏密钥
        // Writes appVer and appVerCode as a side effect instead of returning them; if the package
        // lookup fails, both keep their previous values, which are null on a first init.
        getAppVersion(context);
        dp = getDp(activity);//获取手机分辨率
        channelId = getAssetsChannel(context);//获取渠道号
        adExt = getAssetsExt(context);//获取广告ext
        udid = HwIdHelper.getUdid(context);//获取设备id
        key = KeyUtils.getInstance(context).getKey();
        isRoot = CommonUtils.isRoot();
        pfVer = CommonUtils.getPfVer(context);
        model = CommonUtils.getModel(context);
        operators = CommonUtils.getOperator(context);
        net = CommonUtils.getNetWork(context);
        // Needed before the next line, which reads the currentPlatform field directly; without
        // this call the field would still be null on the first init and setPlatform would throw.
        getCurrentPlatform();

        setPlatform(currentPlatform.getPlatformName());

    }

    /**
     * The integer versionCode is turned into text, so versionCode 42 is stored as "42". A lookup
     * failure is only printed and both fields are left unchanged.
     */
    private static void getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVer = packageInfo.versionName;
            appVerCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the manifest declares no meta-data, ai.metaData is null and the getString call throws;
     * the exception is caught and its message logged, and oneSdkVersion keeps its old value. A
     * bundle without the ONE_SDK_VERSION key gives null.
     */
    private static void initOneSdkVersion() {
        try {
            PackageManager pm = applicationContext.getPackageManager();
            ApplicationInfo ai = pm
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            oneSdkVersion = bundle.getString("ONE_SDK_VERSION");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
    }

    public static void setAdExt(String adExt) {
        GameModel.adExt = adExt;
    }

    public static void setAdid(String adid) {
        GameModel.adid = adid;
    }

    public static void setAppId(String appId) {
        GameModel.appId = appId;
    }

    public static void setAppKey(String appKey) {
        GameModel.appKey = appKey;
    }

    public static void setAppVer(String appVer) {
        GameModel.appVer = appVer;
    }

    public static void setAppVerCode(String appVerCode) {
        GameModel.appVerCode = appVerCode;
    }

    public static void setChannelId(String channelId) {
        GameModel.channelId = channelId;
    }

    public static void setDp(String dp) {
        GameModel.dp = dp;
    }

    public static void setIsRoot(String isRoot) {
        GameModel.isRoot = isRoot;
    }

    public static void setKey(String key) {
        GameModel.key = key;
    }

    public static void setLang(String lang) {
        GameModel.lang = lang;
    }

    public static void setMerchantId(String merchantId) {
        GameModel.merchantId = merchantId;
    }

    public static void setModel(String model) {
        GameModel.model = model;
    }

    public static void setNet(String net) {
        GameModel.net = net;
    }

    public static void setOperators(String operators) {
        GameModel.operators = operators;
    }

    public static void setPfVer(String pfVer) {
        GameModel.pfVer = pfVer;
    }

    public static void setPlatform(String platform) {
        GameModel.platform = platform;
    }

    public static void setPlatformType(String platformType) {
        GameModel.platformType = platformType;
    }

    public static void setRoleId(String roleId) {
        GameModel.roleId = roleId;
    }

    public static void setRoleName(String roleName) {
        GameModel.roleName = roleName;
    }

    public static void setSdkLogType(String sdkLogType) {
        GameModel.sdkLogType = sdkLogType;
    }

    public static void setServerId(String serverId) {
        GameModel.serverId = serverId;
    }

    public static void setServerName(String serverName) {
        GameModel.serverName = serverName;
    }

    public static void setTraceId(String traceId) {
        GameModel.traceId = traceId;
    }

    public static void setUdid(String udid) {
        GameModel.udid = udid;
    }

    /**
     * Builds the result as width, "*", then height in pixels, so 1080 by 2340 gives "1080*2340";
     * any exception, including a null activity, yields "".
     */
    private static String getDp(Activity activity) {
        String resolution = "";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = activity.getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Reads only the first line of the named asset. An empty asset gives "", and so does any
     * exception, such as a missing file.
     */
    private static String getAssets(Context context, String name) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(name));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line =bufReader.readLine();
            inputReader.close();
            return line!=null?line:"";
        } catch (Exception e) {
            return "";
        }
    }

    private static String getAssetsChannel(Context context) {
        return "100";
    }


    private static String getAssetsExt(Context context) {
        return getAssets(context, "ext.txt");
    }

    private static String getSupportedAbis() {
        try {
            StringBuilder ret = new StringBuilder();
            String[] supportedAbis;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0 以后的版本，可能支持多个指令集
                supportedAbis = Build.SUPPORTED_ABIS;
            } else {
                supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            }
            for (String str : supportedAbis) {
                if (TextUtils.isEmpty(str) || TextUtils.equals(str, "unknown")) {
                    continue;
                }
                ret.append(str).append(',');
            }
            ret.deleteCharAt(ret.length() - 1);
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
