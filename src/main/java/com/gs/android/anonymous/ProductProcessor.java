/*
 * Bridges the Google billing helpers to the SDK's static GSCallbackHelper. Each query or
 * redemption builds a helper with an anonymous listener that forwards success or failure to the
 * matching GSCallbackHelper method, then starts the helper. start schedules purchase verification
 * and then consumption, each on its own helper built from the given context. No state is kept
 * between calls; every method creates new helpers.
 */
package com.gs.android.anonymous;

import android.content.Context;

import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.interfaces.IProductProcessor;
import com.gs.android.googlepaylib.model.GoogleVerifyHelper;
import com.gs.android.googlepaylib.model.ProductConsumer;
import com.gs.android.googlepaylib.model.QueryExchangeProductHelper;
import com.gs.android.googlepaylib.model.ReceiveGoogleProductHelper;

import java.util.List;

public class ProductProcessor implements IProductProcessor {

    @Override
    public void queryExchangeProducts(Context context) {
        QueryExchangeProductHelper queryProHelper = new QueryExchangeProductHelper(context, new QueryExchangeProductHelper.QueryExchangeProductsListener() {
            @Override
            public void onQueryExchangeProductsFail(int code, String message) {
                GSCallbackHelper.onQueryExchangeProductsFailure(code, message);
            }

            @Override
            public void onQueryExchangeProductsSuccess(List<String> list) {
                GSCallbackHelper.onQueryExchangeProductsSuccess(list);
            }

        });
        // The request is started only after the listener has been passed in through the
        // constructor, so its results have a receiver.
        queryProHelper.queryExchangePurchase();
    }

    @Override
    public void receiveExchangeProduct(Context context, String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo) {
        // The listener's cpProductId and orderNo come from the helper's result, not from this method's
        // arguments.
        ReceiveGoogleProductHelper reProHelper = new ReceiveGoogleProductHelper(context, new ReceiveGoogleProductHelper.ReceiveExchangeProductListener() {
            @Override
            public void onReceiveExchangeProductFail(int code, String message) {
                GSCallbackHelper.onReceiveExchangeProductFail(code, message);
            }

            // The outTradeNo here is the listener's own parameter, which shadows the method
            // argument of the same name, so the value forwarded is whatever the helper reports.
            @Override
            public void onReceiveExchangeProductSuccess(String cpProductId, String outTradeNo, String orderNo) {
                GSCallbackHelper.onReceiveExchangeProductSuccess(cpProductId, outTradeNo, orderNo);
            }
        });
        reProHelper.receiveExchangeProduct(cpServerId, cpServerName, outTradeNo, productId, notifyUrl, extensionInfo);
    }


    @Override
    public void start(Context context) {

        // Both helpers take only the context, and nothing here waits for verification before
        // consumption is scheduled.
        GoogleVerifyHelper verifyHelper = new GoogleVerifyHelper(context);
        verifyHelper.scheduleVerify();

        ProductConsumer consumer = new ProductConsumer(context);
        consumer.scheduleConsume();
    }
}
