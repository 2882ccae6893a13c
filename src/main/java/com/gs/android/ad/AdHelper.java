/*
 * Static entry points for third-party analytics: init starts the Firebase and AppsFlyer wrappers
 * and installs a BaseRevenueListener in SDKLoader, and the other methods send named events through
 * one wrapper or the other.
 */
package com.gs.android.ad;

import android.app.Activity;
import android.content.Context;

import com.gs.android.appsflyerlib.AFHelper;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.firebaselib.FirebaseHelper;

import java.util.Map;

public class AdHelper {

    //third party sdk base init
    public static void init(Activity activity) {

        FirebaseHelper.init(activity);

        AFHelper.afInit(activity);

        SDKLoader.revenueListener = new BaseRevenueListener();
    }


    /**
     * 创建角色的时候调用
     */
    public static void createRole(Context context) {
        // These fixed event names carry no event values and go to the AppsFlyer wrapper only, not
        // to Firebase.
        AFHelper.trackEvent(context, "af_create_role", null);
    }

    public static void startPay(Context context) {
        AFHelper.trackEvent(context, "af_initiated_checkout", null);
    }


    //appsflyer sdk
    public static void appsflyerTrackEvent(Context context, String event, Map<String, Object> eventValue) {
        AFHelper.trackEvent(context, event, eventValue);
    }

    //firebase sdk
    public static void firebaseTrackEvent(Context context, String event, Map<String, Object> eventValue) {
        FirebaseHelper.trackEvent(context, event, eventValue);
    }

}
