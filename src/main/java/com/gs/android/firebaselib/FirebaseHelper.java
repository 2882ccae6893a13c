/*
 * Sends game SDK events to Firebase Analytics and mirrors each one to CollectionApi under the
 * source name firebase. init installs the revenue listener on SDKLoader and starts the advertising
 * ID lookup. reportRevenue and trackEvent each get a FirebaseAnalytics instance from the given
 * context on every call.
 */
package com.gs.android.firebaselib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FirebaseHelper {

    public static void init(Context context) {
        SDKLoader.firebaseRevenueListener = new FirebaseRevenueListener();
        GoogleAdIdClient googleAdIdClient = new GoogleAdIdClient();
        googleAdIdClient.getAdvertisingId(context);
        LogUtils.d("Firebase", "firebase_init_succeed");
    }

    public static void reportRevenue(Context context, String money, String currency, String orderNo) {
        LogUtils.d("FirebaseHelper", "money:" + money + ",currency:" + currency);
        // Revenue is reported only when the SDK config is loaded and enables pay reporting;
        // otherwise the call only logs. Amount and currency stay strings, and the order number
        // goes to CollectionApi only, not to Firebase.
        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigPayReport()) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("G_revenue", money);
                bundle.putString("G_currency", currency);
                firebaseAnalytics.logEvent("G_purchase", bundle);
                CollectionApi.trackRevenue("firebase", "G_purchase", money, currency, orderNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> params) {
        // With no context, nothing is logged to either sink.
        if (context == null) {
            return;
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();

            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Every value is stored as a string via String.valueOf, so a null value
                    // becomes "null" and numbers reach Firebase as text.
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            firebaseAnalytics.logEvent(eventName, bundle);

            // 传递参数给 CollectionApi
            Map<String, String> stringParams = new HashMap<>();
            // The same conversion is repeated for CollectionApi, so both sinks receive identical
            // keys and values.
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    stringParams.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            CollectionApi.trackEvent("firebase", eventName, stringParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
