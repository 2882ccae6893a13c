package com.gs.android.ad;

import android.content.Context;

import com.gs.android.appsflyerlib.AFHelper;

/**
 * Set as SDKLoader.revenueListener by AdHelper.init: reports a paid Google Play order to
 * AppsFlyer.
 */
public class BaseRevenueListener {

    public void onPaySuccess(Context context, String price, String currency, String orderNo) {
        AFHelper.reportRevenue(context, price, currency, orderNo);
    }
}
