package com.gs.android.pay;

import android.content.Context;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.service.GooglePayService;

/**
 * Exchange (promo / out-of-app) products of Google Play. Like PayHelper.manageSub, it does
 * nothing on a platform that does not pay through Google; results reach the game through
 * GSCallbackHelper.
 */
public class GoogleExchangeHelper {

    public void queryExchangeProducts(Context context) {
        if (GameModel.getCurrentPlatform().isGooglePay()) {
            GooglePayService.INSTANCE.queryExchangeProducts(context);
        }
    }

    public void receiveExchangeProduct(Context context, String cpServerId, String cpServerName, String outTradeNo,
                                       String productId, String notifyUrl, String extensionInfo) {
        if (GameModel.getCurrentPlatform().isGooglePay()) {
            GooglePayService.INSTANCE.receiveExchangeProduct(context, cpServerId, cpServerName, outTradeNo,
                    productId, notifyUrl, extensionInfo);
        }
    }
}
