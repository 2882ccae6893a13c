package com.gs.android.base.service;

import android.app.Activity;
import android.content.Context;

import com.base.router.launcher.IProvider;

import java.util.ArrayList;

/**
 * Pay service looked up through the Router by GooglePayService, MyCardPayService and
 * OneStorePayService; only the route path tells the implementations apart.
 */
public interface IPayService extends IProvider {

    void start(Context context);

    void queryExchangeProducts(Context context);

    void receiveExchangeProduct(Context context, String cpServerId, String cpServerName, String outTradeNo,
                                String productId, String notifyUrl, String extensionInfo);

    void queryProductSkuDetails(Context context, ArrayList<String> productIds, boolean isSubs);

    void managerSub(Activity activity, String sku);
}
