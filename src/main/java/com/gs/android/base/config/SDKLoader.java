package com.gs.android.base.config;

import android.content.Context;

import com.gs.android.ad.BaseRevenueListener;
import com.gs.android.base.service.GooglePayService;
import com.gs.android.base.service.MyCardPayService;
import com.gs.android.base.service.OneStorePayService;
import com.gs.android.firebaselib.FirebaseRevenueListener;

/**
 * Process-wide handles of the SDK: the application context (set first thing in GameSDK.init)
 * and the revenue listeners that GooglePay notifies on a paid order.
 */
public class SDKLoader {

    public static Context applicationContext;

    /**
     * Set by AdHelper.init; null until then.
     */
    public static BaseRevenueListener revenueListener;

    /**
     * Set by FirebaseHelper.init; null until then.
     */
    public static FirebaseRevenueListener firebaseRevenueListener;

    /**
     * Starts the pay modules present in this build, so purchases left pending by an earlier run
     * are verified and consumed. A module that is not built in resolves to nothing and is skipped.
     */
    public static void init(Context context) {
        GooglePayService.INSTANCE.start(context);
        MyCardPayService.INSTANCE.start(context);
        OneStorePayService.INSTANCE.start(context);
    }
}
