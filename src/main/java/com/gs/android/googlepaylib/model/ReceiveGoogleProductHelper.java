/*
 * Redeems a Google Play in-app purchase that the account already owns. It connects the billing
 * client, lists the owned INAPP purchases, picks one for the requested product, has the pay server
 * verify it and then consumes it. Each step runs in an async callback that starts the next one.
 * The request values stored by receiveExchangeProduct are read by all of those callbacks. Most
 * outcomes are reported both as a numbered event through CollectionApi.receive and through the
 * ReceiveExchangeProductListener, and once purchases have been queried every path ends by calling
 * endConnection.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.QuerySkuDetailListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveGoogleProductHelper implements PurchasesUpdatedListener {
    private final String TAG = this.getClass().getSimpleName();
    private final Context mContext;
    /**
     * Built on the first request and reused after that. endConnection only closes it, so the next
     * request connects the same instance again with startConnection.
     */
    private BillingClient billingClient;
    private final ReceiveExchangeProductListener mReceiveExchangeProductListener;
    /**
     * These request values are copied in receiveExchangeProduct and read later by the async
     * billing and network callbacks. A new request made before the previous chain finishes
     * overwrites them for that chain as well.
     */
    private String mCpServerId;
    private String mCpServerName;
    private String mOutTradeNo;
    private String mProductId;
    private String mNotifyUrl;
    private String mExtensionInfo;

    public ReceiveGoogleProductHelper(Context context, ReceiveExchangeProductListener receiveExchangeProductListener){
        mContext = context;
        mReceiveExchangeProductListener = receiveExchangeProductListener;
    }

    /**
     * Results arrive later through the listener, not as a return value. The user must be logged in
     * with a non-empty uid; otherwise the call fails with code 3 before any billing connection is
     * made.
     */
    public void receiveExchangeProduct(String cpServerId, String cpServerName, String outTradeNo, String productId, String notifyUrl, String extensionInfo){
        mCpServerId = cpServerId;
        mCpServerName = cpServerName;
        mOutTradeNo = outTradeNo;
        mProductId = productId;
        mNotifyUrl = notifyUrl;
        mExtensionInfo = extensionInfo;
        String uId = UserModel.getInstance().getUser() != null ? UserModel.getInstance().getUser().getUid() : null;
        if (TextUtils.isEmpty(uId)) {
            if(mReceiveExchangeProductListener != null) {
                // The message text is looked up at runtime by resource name through ResourceUtil.
                mReceiveExchangeProductListener.onReceiveExchangeProductFail(3, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_not_login_or_login_timeout")));
            }
            return;
        }
        if(billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        }
        // startConnection runs on every request. If setup succeeds, the flow moves on to the
        // purchase query. If setup fails, it reports event 1001 with Google's response code and
        // listener code 2.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchasesForReceive(mProductId);
                } else {
                    CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1001, "google_service_error", billingResult.getResponseCode(), "");
                    if (mReceiveExchangeProductListener != null) {
                        mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service connection is reported as event 1002, with -9999 in place of a
                // Google response code, and also as listener code 2.
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1002, "google_service_error", -9999, "");
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                }
            }
        });
    }

    /**
     * Purchase updates are ignored. The redeem flow reads purchases only through
     * queryPurchasesAsync.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {

    }

    /**
     * Only INAPP purchases are queried. Listener code 2 means a Google error: a non-OK result or a
     * null list. Code 1 means there is nothing to redeem: either an empty list (event 1004) or no
     * purchase that passes both checks below (event 1005).
     */
    private void queryPurchasesForReceive(final String productId) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (purchaseList==null?"null":String.valueOf(purchaseList.size())));
                    if (purchaseList == null) {
                        CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1003, "google_service_error", -9999, "");
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                        }
                    } else if (purchaseList.size() == 0) {
                        CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1004, "query_result_no_orders", -9999, "");
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                        }
                    } else {
                        for (Purchase purchase : purchaseList) {
                            LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
                            LogUtils.d(TAG, "google_order_id:" + purchase.getOrderId());
                            LogUtils.d(TAG, "deleloper_payload:" + purchase.getDeveloperPayload());
                            LogUtils.d(TAG, "origin_json:" + purchase.getOriginalJson());
                            //防止套打，校验是否有透传参数
                            if (TextUtils.isEmpty(purchase.getOrderId()) || purchase.getAccountIdentifiers() == null || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId()) || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                                // Only the first purchase that lacks the pass-through values and
                                // whose first product equals productId is redeemed. For example,
                                // if purchases for A and then B both lack those values and
                                // productId is B, A is skipped and B is redeemed. The return skips
                                // the endConnection below, so the same connection stays open for
                                // the later consume.
                                if (!purchase.getProducts().isEmpty() && purchase.getProducts().get(0).equals(productId)) {
                                    receiveProduct(purchase);
                                    return;
                                }
                            }
                        }
                        CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1005, "query_result_no_exchange_orders", -9999, "");
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                        }
                    }
                } else {
                    // Here the Google response code fills both the event-code slot and the
                    // error-code slot.
                    CollectionApi.receive(mProductId, mOutTradeNo, "", "", billingResult.getResponseCode(), "google_service_error", billingResult.getResponseCode(), "");
                    if(mReceiveExchangeProductListener!=null){
                        mReceiveExchangeProductListener.onReceiveExchangeProductFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                    }
                }
                endConnection();
            }
        });
    }

    /**
     * Looks up the product through GoogleSkuHelper, whose own connection is closed in both
     * callbacks, so that the price can be sent with verification. A lookup failure is logged as
     * event 1006 but does not stop the flow: verification still runs with empty detail, price and
     * currency.
     */
    private void receiveProduct(final Purchase purchase) {
        final GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(mContext);
        googleSkuHelper.querySkuDetail(mProductId, false, new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String skuDetail, long priceMicros, String currencyCode) {
                googleSkuHelper.endConnection();
                // Converts micro-units, which are millionths, to hundredths of the currency unit,
                // rounded to the nearest whole number. For example, 1,990,000 micros gives 199.0
                // and so "199", and 1,234,567 micros gives 123.4567, which rounds to "123".
                long priceServer = Math.round((priceMicros / 10000.0));
                String priceAmount = String.valueOf(priceServer);
                String priceCurrencyCode = currencyCode;
                verifyPurchase(purchase, skuDetail, priceAmount, priceCurrencyCode);
            }

            @Override
            public void onQuerySkuFailed() {
                googleSkuHelper.endConnection();
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 1006, "onQuerySkuFailed", -9999, "");
                verifyPurchase(purchase, "", "", "");
            }
        });
    }

    /**
     * The productId parameter carries the SKU detail string and is sent as sku_detail, while
     * product_id always comes from mProductId. access_key and username are added only when a user
     * is logged in.
     */
    private void verifyPurchase(final Purchase purchase, String productId, String priceAmount, String priceCurrencyCode) {
        User user = UserModel.getInstance().getUser();
        Map<String, String> paramsMap = new HashMap<>();
        if(user != null) {
            paramsMap.put("access_key", user.getAccessKey());
            paramsMap.put("username", user.getuName());
        }
        // A missing role id or role name is sent as an empty string rather than being left out.
        paramsMap.put("role_id", GameModel.getRoleId()==null? "" : GameModel.getRoleId());
        paramsMap.put("rolename", GameModel.getRoleName()==null? "" : GameModel.getRoleName());
        paramsMap.put("cp_server_id", mCpServerId);
        paramsMap.put("cp_server_name", mCpServerName);
        paramsMap.put("product_id", mProductId);
        paramsMap.put("sku_detail", productId);
        paramsMap.put("pay_money", priceAmount);
        paramsMap.put("pay_currency", priceCurrencyCode);
        paramsMap.put("out_trade_no", mOutTradeNo);
        paramsMap.put("notify_url", mNotifyUrl);
        paramsMap.put("extension_info", mExtensionInfo);


        // The purchase JSON is URL-decoded with Uri.decode before it is sent, while the signature
        // is sent exactly as Play returned it.
        paramsMap.put("google_data", Uri.decode(purchase.getOriginalJson()));
        paramsMap.put("google_sign", purchase.getSignature());

        NetworkUtil.execute(Host.payHost, "/gapi/client/google.ooap.verify", paramsMap, false, new BasicHttpCallback() {
            @Override
            public void onRequestFailed(int errCode, String errorMsg, Map<String, Object> params) {
                // Event 2002 carries the network error code and message, and the listener receives
                // code 4.
                CollectionApi.receive(mProductId, mOutTradeNo, "", "", 2002, "verify_order_failed", errCode, errorMsg);
                LogUtils.d(TAG, "verifyPurchase,code=" + errCode + ",message:" + errorMsg);
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(4, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_receive_product_failed")));
                }
                endConnection();
            }

            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                if (response != null) {
                    int checkResult = -1;
                    String orderNo = (String) response.get("order_no");
                    // check_result is read as a Double, as the cast requires, and truncated to an
                    // int. When it is absent, checkResult stays -1 and falls into the failure
                    // branch.
                    Double httpCheckResult = (Double) response.get("check_result");
                    if (httpCheckResult != null) {
                        checkResult = (int) httpCheckResult.doubleValue();
                    }
                    // Result 0 is the only outcome passed to onReceiveExchangeProductSuccess. The
                    // connection is left open here and is closed later by the consume callback.
                    if (checkResult == 0) {
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        CollectionApi.receive(mProductId, mOutTradeNo, orderNo, "", 2000, "verify_order_success", 0, "");
                        consumePurchase(purchase, orderNo);
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductSuccess(mProductId, mOutTradeNo, orderNo);
                        }
                    } else if (checkResult == 100) {
                        // Result 100 is logged as a verified order (event 2008) and the purchase
                        // is consumed, yet the listener receives a failure with resultCode 100.
                        LogUtils.d(TAG, "verifyPurchase checked success");
                        CollectionApi.receive(mProductId, mOutTradeNo, orderNo, "", 2008, "verify_order_success,check_result=" + checkResult, 0, "");
                        consumePurchase(purchase, orderNo);
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(checkResult, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_receive_product_failed")));
                        }
                        endConnection();
                    } else {
                        // Any other result, including -1, logs event 2001 and does not consume the
                        // purchase, so it stays owned and a later query can find it again.
                        CollectionApi.receive(mProductId, mOutTradeNo, orderNo, "", 2001, "verify_order_failed,check_result=" + checkResult, 0, "");
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(4, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_receive_product_failed")));
                        }
                        endConnection();
                    }
                } else {
                    // A null response closes the connection without a CollectionApi event or a
                    // listener callback.
                    endConnection();
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token so that Play no longer lists it as owned. The result only
     * produces event 3000 or 3001, tagged with the server order number and Google's order id, and
     * never reaches the listener.
     */
    private void consumePurchase(final Purchase purchase, final String orderNo) {
        LogUtils.d(TAG, "consumePurchase,start consume");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.receive(mProductId, mOutTradeNo, orderNo, purchase.getOrderId(), 3000, "consume_order_success", 0, "");
                } else {
                    CollectionApi.receive(mProductId, mOutTradeNo, orderNo, purchase.getOrderId(), 3001, "consume_order_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                endConnection();
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void endConnection() {
        if(billingClient!=null) {
            billingClient.endConnection();
        }
    }

    /**
     * This class passes these codes to onReceiveExchangeProductFail: 1 for no redeemable order, 2
     * for a Google service error, 3 for not logged in, 4 for verification or network failure, and
     * 100 for server check result 100.
     */
    public interface ReceiveExchangeProductListener {
        void onReceiveExchangeProductSuccess(String cpProductId, String outTradeNo, String orderNo);

        void onReceiveExchangeProductFail(int resultCode, String msg);
    }
}
