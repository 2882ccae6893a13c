/*
 * Wraps the AppsFlyer SDK. afInit reads the dev key from the application's manifest meta-data and
 * starts the SDK only when that key is non-empty. The static appsFlyerDevKey it stores gates the
 * other two methods, which return without logging while the key is empty, so afInit must run
 * first. Each logged event is also copied to CollectionApi under the "appsflyer" channel, and SDK
 * errors are caught and printed instead of being thrown.
 */
package com.gs.android.appsflyerlib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AFHelper {

    public static String appsFlyerDevKey;

    public static void afInit(Activity activity) {
        try {//获取AppsFlyer标识id
            // If the manifest has no meta-data bundle, this throws before the assignment and the
            // catch absorbs it; the key then keeps its earlier value, null on first use, and later
            // reports are skipped.
            appsFlyerDevKey = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString("appsflyer_dev_key");
            LogUtils.d("AppsFlyer", "key:" + appsFlyerDevKey);
            if (TextUtils.isEmpty(appsFlyerDevKey)) {
                return;
            }
            // The customer user id is the udid and the adid joined by a colon, and it is set
            // before init and start.
            AppsFlyerLib.getInstance().setCustomerUserId(GameModel.getUdid()+":"+GameModel.getAdid());
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, null, activity.getApplicationContext());
            AppsFlyerLib.getInstance().start(activity.getApplication());
            LogUtils.d("AppsFlyer", "appsflyer_init_succeed");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportRevenue(Context mContext, String money, String currency,String orderId) {
        LogUtils.d("AFHelper", "money:" + money + ",currency:" + currency);
        // Revenue is reported only when the SDK config is loaded, its pay-report flag is on and a
        // dev key was found, checked in that order.
        if (GameModel.sdkConfig == null) {
            return;
        }
        // 是否支付上报
        boolean configPayReport = GameModel.sdkConfig.getConfigPayReport();
        if (!configPayReport) {
            return;
        }
        if (TextUtils.isEmpty(appsFlyerDevKey)) {
            return;
        }
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.REVENUE, money);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.PURCHASE, eventValue);
            CollectionApi.trackRevenue("appsflyer",AFInAppEventType.PURCHASE,money,currency,orderId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void trackEvent(Context mContext, String eventName, Map<String, Object> eventValue) {
        if (mContext == null) {
            return;
        }
        if (TextUtils.isEmpty(appsFlyerDevKey)) {
            return;
        }
        try {
            AppsFlyerLib.getInstance().logEvent(mContext.getApplicationContext(), eventName, eventValue);
            Map<String, String> data = new HashMap<>();
            if (eventValue != null) {
                for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                    // Values are flattened with String.valueOf, so a null value is sent as the
                    // text "null", and a null map sends an empty one.
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            CollectionApi.trackEvent("appsflyer",eventName,data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
