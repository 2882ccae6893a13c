/*
 * Receives the SDK's outcomes for login, logout, account switch and invalidation, user info,
 * account upgrade, game terms, payment, sharing, exchange products, order history and product SKU
 * details. Successes carry a Bundle or typed data, and failures carry an int code and a message.
 */
package com.gs.android.base.interfaces;

import android.os.Bundle;

import com.gs.android.base.model.SkuDetailsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's callback, passed to GameSDK.init or addCallback. GSCallbackHelper calls it; the
 * bundles carry the keys listed there.
 */
public interface GSCallback {

    void onLoginSuccess(Bundle bundle);

    void onLoginFailure(int code, String message);

    void onLogout();

    void onSwitchAccount();

    void onAccountInvalid();

    void onGetUserInfoSuccess(Bundle bundle);

    void onGetUserInfoFailure(int code, String message);

    void onUserUpgrade(Bundle bundle);

    void onGameTermsSuccess(boolean isReport);

    void onGameTermsIgnore();

    void onGameTermsRefuse(int code, String message);

    void onPaySuccess(String order, String payload);

    void onPayFailure(int code, String message);

    /**
     * shareId ties each share result, success or failure, to the share request it answers.
     */
    void onShareSuccess(int shareId, String message);

    void onShareFailure(int shareId, int code, String message);

    void onQueryExchangeProductsSuccess(List<String> data);

    void onQueryExchangeProductsFailure(int code, String message);

    void onReceiveExchangeProductSuccess(String orderId, String productId, String message);

    void onReceiveExchangeProductFailure(int code, String message);

    void onQueryHistoryOrdersSuccess(String orders, String pageInfo);

    void onQueryHistoryOrdersFailure(int code, String message);

    void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetailsList);

    void queryProductSkuDetailsFail(int code, String message);
}
