/*
 * Payment service for Google Play. It opens the Play Store subscription page from an activity,
 * delegates exchange-product queries, redemption and start-up to a new ProductProcessor, and
 * delegates SKU detail lookup to a new GoogleSkuHelper on each call.
 */
package com.gs.android.anonymous;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gs.android.base.service.IPayService;
import com.gs.android.base.utils.ContextUtils;
import com.gs.android.googlepaylib.GoogleSkuHelper;

import java.util.ArrayList;

public class GooglePayServiceImpl implements IPayService {

    /**
     * Format string whose two %s slots take the sku first and the package name second.
     */
    private static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    private static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";

    @Override
    public void init(Context app) {

    }

    @Override
    public void managerSub(Activity activity, String sku) {
        // If the activity fails the ContextUtils check, nothing is opened.
        if (!ContextUtils.INSTANCE.checkActivity(activity)) {
            return;
        }
        String url;

        // A null or empty sku opens the general subscriptions list; any other value builds the
        // deep link for that sku in this app's package.
        if (TextUtils.isEmpty(sku)) {
            url = PLAY_STORE_SUBSCRIPTION_URL;
        } else {
            url = String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, activity.getPackageName());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no app on the device handles ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        activity.startActivity(intent);
    }

    @Override
    public void queryExchangeProducts(Context context) {
        ProductProcessor productProcessor = new ProductProcessor();
        productProcessor.queryExchangeProducts(context);
    }

    @Override
    public void receiveExchangeProduct(Context context, String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo) {
        ProductProcessor productProcessor = new ProductProcessor();
        productProcessor.receiveExchangeProduct(context, cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo);
    }

    @Override
    public void start(Context context) {
        ProductProcessor productProcessor = new ProductProcessor();
        productProcessor.start(context);
    }

    @Override
    public void queryProductSkuDetails(Context context, ArrayList<String> productIds, boolean isSubs) {
        GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(context);
        googleSkuHelper.queryProductSkuDetails(productIds, isSubs);
    }


}
