/*
 * Runs one Google Play Billing purchase from connecting through to backend verification, and
 * reports each stage to CollectionApi.gPay with a numeric stage code. startPay stores the order
 * details in fields and builds the BillingClient once, with this object as its purchase listener.
 * Once connected, it re-processes existing purchases of the same type and then queries the product
 * and launches the billing flow. onPurchasesUpdated receives the result and acknowledges a
 * subscription or consumes a one-time product, then verifies it with the backend; a pending copy
 * is kept until the server answers check_result 0. All callbacks read the fields from the latest
 * startPay, and the caller gets IOrderPayCallback code 0 when verified, 1 when cancelled, 3 when
 * already owned, and 2 for every other failure.
 */
package com.gs.android.googlepaylib;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.interfaces.IOrderPayCallback;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.model.AdPurchase;
import com.gs.android.googlepaylib.model.AdPurchasePreference;
import com.gs.android.googlepaylib.model.GooglePendingPurchasePreference;
import com.gs.android.googlepaylib.model.GoogleVerifyHelper;
import com.gs.android.googlepaylib.model.PendingPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PurchasesUpdatedListener so that the client built in startPay delivers billing-flow
 * results to onPurchasesUpdated on this same instance.
 */
public class GooglePay implements PurchasesUpdatedListener {
    private String TAG = getClass().getSimpleName(); //日志Tag
    /**
     * Created on the first startPay and reused after that; until then it is null, so endConnection
     * does nothing.
     */
    private BillingClient billingClient;
    /**
     * Read in onPurchasesUpdated to choose between acknowledging a subscription and consuming a
     * one-time product.
     */
    private boolean mIsSubs = false;//购买项目类型，订阅还是单次消耗
    private String mProductId;//产品的唯一标识
    /**
     * Both order numbers go into every gPay report; mOrderNo is also passed to the revenue
     * listeners and to saveAdPurchase.
     */
    private String mOutTradeNo;
    private String mOrderNo;
    private String mPrice;//支付价格
    private String mCurrency;//支付价格的货币单位
    private String mObfuscatedAccountId;
    private String mObfuscatedProfileId;
    /**
     * Sent to the verify endpoint only for the purchase that answers the current order, not for
     * purchases found by queryPurchases.
     */
    private String mTraceId;
    /**
     * Called on every failure path without a null check, so startPay must be given a non-null
     * callback before any billing event can arrive.
     */
    private IOrderPayCallback orderPayCallback;//回调给用户
    /**
     * Used to build the client, launch the billing flow, show toasts on the UI thread and open the
     * purchase preferences.
     */
    private final Activity mActivity;

    /**
     * Only stores the activity; nothing connects to billing until startPay.
     */
    public GooglePay(Activity activity) {
        mActivity = activity;
    }

    /**
     * 确认已支付且未确认的订阅购买，并向后台校验
     */
    private void acknowledgePurchase(Purchase purchase, boolean isFirstCallVerify) {
        // Only the PURCHASED state goes on; a PENDING purchase, which the client allows through
        // enablePendingPurchases, is left untouched here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.d(TAG, "sub purchase already paid");
            // A purchase that is already acknowledged is not verified again either, so for a
            // subscription verification runs only together with the acknowledgement request.
            if (!purchase.isAcknowledged()) {
                LogUtils.d(TAG, "sub acknowledged start");
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.d(TAG, "onAcknowledgePurchaseResponse,code=" + billingResult.getResponseCode());
                        // The outcome goes only to gPay (6000 on success, 6001 on failure) and
                        // never reaches orderPayCallback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //成功
                            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6000, "acknowledge_succeed", billingResult.getResponseCode(), "");
                        } else {
                            //失败
                            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6001, "acknowledge_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                };
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // acknowledgePurchase returns at once, and its result arrives later in the
                // listener above.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                // Verification starts without waiting for the acknowledgement, so a failed
                // acknowledgement does not stop the backend check.
                verifyPurchase(purchase, isFirstCallVerify);
            } else {
                LogUtils.d(TAG, "sub purchase already acknowledged");
            }
        }
    }

    /**
     * Consumes a one-time product by its purchase token so it can be bought again; callers run
     * verifyPurchase separately right after this starts.
     */
    private void consumePurchase(Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                // As with acknowledgement, the consume result only goes to gPay (6000 or 6001) and
                // does not affect the caller's callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //成功
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6000, "consume_succeed", billingResult.getResponseCode(), "");
                } else {
                    //失败
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6001, "consume_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        LogUtils.d(TAG, "consumePurchase,start consume");
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * start pay
     */
    private void launchPay(ProductDetails productDetails) {
        // Wraps a single product for the billing flow; subscriptions also need an offer token,
        // which is added below.
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);
        //如果是订阅的内容，需要带上第一个优惠的offerToken
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            ProductDetails.SubscriptionOfferDetails offer = productDetails.getSubscriptionOfferDetails().get(0);
            if (offer != null) {
                builder.setOfferToken(offer.getOfferToken());
            }
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();

        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        paramsList.add(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList)
                .setObfuscatedAccountId(mObfuscatedAccountId)
                .setObfuscatedProfileId(mObfuscatedProfileId)
                .build();
        // launchBillingFlow only opens the purchase screen; the real purchase result arrives later
        // in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
        LogUtils.d(TAG, "launchBillingFlow,code=" + billingResult.getResponseCode());
        LogUtils.d(TAG, "launchBillingFlow,message=" + billingResult.getDebugMessage());
        // Only a failure to launch is handled here, reported as 3001 with callback 2; an OK launch
        // waits for onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 3001, "launch_purchase_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
            orderPayCallback.onOrderPayCallBack(2);
        }
    }

    /**
     * 查询已有的购买并补单
     */
    private void queryPurchases(boolean isSubsOrInApp) {
        //查询历史商品
        final String skuType = isSubsOrInApp ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        // Asks for purchases of the same type as the current order that the account already holds,
        // so they can be completed again.
        QueryPurchasesParams queryParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build();
        billingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A result other than OK is ignored: nothing is reported and no callback is made.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : String.valueOf(list.size())));
                    if (list != null && list.size() != 0) {
                        for (Purchase item : list) {
                            LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                            if (!TextUtils.isEmpty(item.getOrderId()) &&
                                    item.getAccountIdentifiers() != null &&
                                    !TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedProfileId()) &&
                                    !TextUtils.isEmpty(item.getAccountIdentifiers().getObfuscatedAccountId())) {
                                if (isSubsOrInApp) {
                                    acknowledgePurchase(item, false);
                                } else {
                                    consumePurchase(item);
                                    verifyPurchase(item, false);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * produce query
     *
     * @param productId      the unique product id
     * @param isSubsOrInApp true is subscribe,false is inApp Product
     */
    private void querySkuDetail(String productId, boolean isSubsOrInApp) {
        // Looks up a single product id of the chosen type; its details are needed to build the
        // billing flow.
        final String skuType = isSubsOrInApp ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(skuType)
                .build();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);

        final QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(products);

        billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                // An OK result with a null or empty list counts as a failure and takes the 2003
                // branch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && productDetailsList != null && productDetailsList.size() > 0) {
                    // Launches the flow for each returned entry; the query names just one product
                    // id.
                    for (ProductDetails productDetails : productDetailsList) {
                        launchPay(productDetails);
                    }
                } else {
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2003, "querySkuDetail_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    // FEATURE_NOT_SUPPORTED first shows a localized upgrade toast, so the callback
                    // in that branch runs on the UI thread, after the toast is queued.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_upgrade_required")));
                                orderPayCallback.onOrderPayCallBack(2);
                            }
                        });
                    } else {
                        // Any other query failure calls back with 2 on the listener's thread.
                        orderPayCallback.onOrderPayCallBack(2);
                    }
                }
            }
        });
    }

    /**
     * Builds an AdPurchase with only the recharge order number set, and passes it to
     * AdPurchasePreference for removal.
     */
    private void removeAdPurchase(String rechargeOrderNo) {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setRechargeOrderNo(rechargeOrderNo);
        new AdPurchasePreference(mActivity).removeAdPurchase(adPurchase);
    }

    /**
     * Builds the removal record from the same order id, JSON and signature that
     * savePreStorePurchase stored for this purchase.
     */
    private void removePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        new GooglePendingPurchasePreference(mActivity).removePendingPurchase(pendingPurchase);
    }

    /**
     * Records the current order's price, currency and order number in AdPurchasePreference.
     */
    private void saveAdPurchase() {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setTotalFee(mPrice);
        adPurchase.setCurrency(mCurrency);
        adPurchase.setRechargeOrderNo(mOrderNo);
        new AdPurchasePreference(mActivity).saveAdPurchase(adPurchase);
    }

    /**
     * Saves enough of the purchase (Google data, signature, order id, product, price) for it to be
     * verified again later.
     */
    private void savePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        if (purchase.getAccountIdentifiers() != null) {
            pendingPurchase.setBsOrderNo(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        // Only the first product id is kept, and none is stored if the list is empty.
        if (!purchase.getProducts().isEmpty()) {
            pendingPurchase.setProductId(purchase.getProducts().get(0));
        }
        // Price and currency come from the latest startPay, including when this runs for older
        // purchases found by queryPurchases.
        pendingPurchase.setPrice(mPrice);
        pendingPurchase.setCurrency(mCurrency);
        new GooglePendingPurchasePreference(mActivity).savePendingPurchase(pendingPurchase);
    }

    /**
     * Saves the pending record before the request, so it stays stored unless the server answers
     * check_result 0.
     */
    private void verifyPurchase(final Purchase purchase, final boolean isFirstCallVerify) {
        savePreStorePurchase(purchase);
        LogUtils.d(TAG, "verifyPurchase origin_json:" + purchase.getOriginalJson());
        final User currentUser = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        // With no logged-in user, an empty access_key is sent.
        params.put("access_key", currentUser != null ? currentUser.getAccessKey() : "");
        params.put("google_data", purchase.getOriginalJson());
        params.put("google_sign", purchase.getSignature());
        if (isFirstCallVerify) {
            //只用于首次订单回调时
            params.put("trace_id", mTraceId);
        }
        // Posts the purchase JSON and signature to the pay host's verify path; the result comes
        // back in one of the two callbacks below.
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    // The number is read as a Double and cut to an int: 0.0 gives 0, meaning
                    // success, and 1.0 gives 1, meaning failure.
                    int checkResult = (int) ((Double) data.get("check_result")).doubleValue();
                    // Only 0 removes the pending record and reports 5000. Any other value reports
                    // 5001 with that value and keeps the record.
                    if (checkResult == 0) {
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        removePreStorePurchase(purchase);
                        //成功
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5000, "verify_succeed", 0, "");
                        // The caller hears about verification only for the purchase from the
                        // current billing flow; re-processed older purchases never call back.
                        if (isFirstCallVerify) {
                            orderPayCallback.onOrderPayCallBack(0);
                        }
                    } else {
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5001, "verify_failed", checkResult, "check_result=" + checkResult);
                        if (isFirstCallVerify) {
                            orderPayCallback.onOrderPayCallBack(2);
                        }
                    }
                } else {
                    // A null data map keeps the pending record, reports nothing to gPay, and calls
                    // back with 2 for the current purchase.
                    if (isFirstCallVerify) {
                        orderPayCallback.onOrderPayCallBack(2);
                    }
                }
            }

            @Override
            public void onRequestFailed(int i, String s, Map<String, Object> map) {
                //失败
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5002, "verify_failed", i, s);
                // A request failure, unlike a nonzero check_result, hands off to
                // GoogleVerifyHelper.scheduleVerify with the application context; the pending
                // record stays.
                new GoogleVerifyHelper(GameModel.getApplicationContext()).scheduleVerify();
                LogUtils.d(TAG, "verifyPurchase failed,code=" + i + ",message:" + s);
                if (isFirstCallVerify) {
                    orderPayCallback.onOrderPayCallBack(2);
                }
            }
        });
    }

    /**
     * Closes the connection but keeps the client object, so a later startPay reuses it and
     * connects again.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        LogUtils.d(TAG, "onPurchasesUpdated,code=" + billingResult.getResponseCode());
        // len is used only in the 4010 message, which is sent for every update whatever its result
        // code.
        final int len = list != null ? list.size() : 0;
        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4010, "onPurchasesUpdated,size is " + len, billingResult.getResponseCode(), billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                list != null) {
            for (Purchase purchase : list) {
                // When the purchase lists no product, the id from the current startPay is reported
                // instead.
                String googleProductId = purchase.getProducts().isEmpty() ? mProductId : purchase.getProducts().get(0);
                CollectionApi.gPay(googleProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 4000, "user_has_paid_money", billingResult.getResponseCode(), "");
                if (!TextUtils.isEmpty(purchase.getOrderId()) &&
                        purchase.getAccountIdentifiers() != null &&
                        !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId()) &&
                        !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {
                    // The revenue listeners get the order's price, currency and order number
                    // before backend verification, once for each purchase that passes the filter.
                    if(SDKLoader.revenueListener!=null){
                        SDKLoader.revenueListener.onPaySuccess(mActivity,mPrice,mCurrency,mOrderNo);
                    }
                    if(SDKLoader.firebaseRevenueListener!=null){
                        SDKLoader.firebaseRevenueListener.onPaySuccess(mActivity,mPrice,mCurrency,mOrderNo);
                    }
                    // Subscriptions are verified inside acknowledgePurchase; one-time products are
                    // consumed and verified at once. Both use isFirstCallVerify true, so trace_id
                    // is sent and the caller is called back.
                    if (mIsSubs) {
                        acknowledgePurchase(purchase, true);
                    } else {
                        consumePurchase(purchase);
                        verifyPurchase(purchase, true);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4001, "user_cancel_pay", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(1);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            LogUtils.d(TAG, "onPurchasesUpdated,product already owned");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4002, "item_already_owned", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(3);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            LogUtils.d(TAG, "onPurchasesUpdated,product unavailable");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4003, "item_unavailable", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(2);
        } else {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4004, "other_error_see_origin_code", billingResult.getResponseCode(), billingResult.getDebugMessage());
            orderPayCallback.onOrderPayCallBack(2);
        }
    }

    /**
     * 开始支付
     *
     * @param productId          google上唯一的一个商品id
     * @param isSubsOrInApp      商品种类，true为订阅
     * @param orderPayCallback   用户的支付回调
     */
    public void startPay(String productId, boolean isSubsOrInApp, String
            rechargeOutTradeNo, String rechargeOrderNo, String obfuscatedAccountId, String obfuscatedProfileId, String price, String currency, String traceId, IOrderPayCallback orderPayCallback) {
        // Each call overwrites all order fields, and earlier pending callbacks will read these new
        // values.
        mOrderNo = rechargeOrderNo;
        mOutTradeNo = rechargeOutTradeNo;
        mProductId = productId;
        mIsSubs = isSubsOrInApp;
        mObfuscatedAccountId = obfuscatedAccountId;
        mObfuscatedProfileId = obfuscatedProfileId;
        mPrice = price;
        mCurrency = currency;
        this.orderPayCallback = orderPayCallback;
        mTraceId = traceId;
        // The client is built only once and keeps this object as its listener. It allows pending
        // purchases, which acknowledgePurchase skips until they become PURCHASED.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases()
                    .setListener(this).build();
        }
        // startConnection runs on every startPay, and all further steps start only from this
        // listener.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports 2002 with a fixed -9999 code and calls back with 2.
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2002, "billing_connect_failed", -9999, "");
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                orderPayCallback.onOrderPayCallBack(2);
            }

            @Override
            public void onBillingSetupFinished(BillingResult setupBillingResult) {
                LogUtils.d(TAG, "startConnection,code=" + setupBillingResult.getResponseCode());
                if (setupBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //先补单历史购买，再查询商品并拉起支付
                    queryPurchases(mIsSubs);
                    querySkuDetail(mProductId, mIsSubs);
                } else {
                    // A setup failure reports 2001 with the setup's code and calls back with 2,
                    // and no product query follows.
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2001, "billing_connect_failed", setupBillingResult.getResponseCode(), setupBillingResult.getDebugMessage());
                    orderPayCallback.onOrderPayCallBack(2);
                }
            }
        });

    }
}
