package com.gs.android.base.interfaces;

import android.content.Context;

/**
 * Store-side work behind a pay service: exchange (promo / out-of-app) products and the recovery
 * of purchases that were paid but not yet verified or consumed.
 */
public interface IProductProcessor {

    void queryExchangeProducts(Context context);

    void receiveExchangeProduct(Context context, String cpServerId, String cpServerName, String outTradeNo,
                                String productId, String notifyUrl, String extensionInfo);

    void start(Context context);
}
