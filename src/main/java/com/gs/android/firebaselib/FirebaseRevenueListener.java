package com.gs.android.firebaselib;

import android.content.Context;

/**
 * Set as SDKLoader.firebaseRevenueListener by FirebaseHelper.init: reports a paid Google Play
 * order to Firebase.
 */
public class FirebaseRevenueListener {

    public void onPaySuccess(Context context, String price, String currency, String orderNo) {
        FirebaseHelper.reportRevenue(context, price, currency, orderNo);
    }
}
