/*
 * Finds in-app purchases on the device that lack an order id or either account identifier field,
 * and reports the still-redeemable product ids to a QueryExchangeProductsListener.
 * queryExchangePurchase connects the billing client, and queryPurchasesForExchange lists INAPP
 * purchases and filters them through getCheckPurchaseList. check posts the candidates to
 * google.pay.check and maps the returned MD5 hashes of purchase tokens back to purchases. Unused
 * and invalid hashes become the product ids passed to the listener, while used ones are consumed.
 * Failures reach the listener as code 2 for billing errors or code 1 when there is nothing to
 * redeem.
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
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.MD5;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener, but all of its work starts from
 * queryExchangePurchase.
 */
public class QueryExchangeProductHelper implements PurchasesUpdatedListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Keys of the check response; each should map to a list of MD5 hashes of purchase tokens, the
     * same hashes check uses as purchaseMap keys.
     */
    public static final String UNUSED = "unused";
    public static final String USED = "used";
    public static final String INVALID = "invalid";

    /**
     * Success receives product ids; failure receives 1 for no redeemable orders or 2 for a billing
     * service error, plus a localized message.
     */
    public interface QueryExchangeProductsListener {
        void onQueryExchangeProductsSuccess(List<String> productIdList);

        void onQueryExchangeProductsFail(int errorCode, String errorMessage);
    }

    private final Context mContext;
    /**
     * May be null; every call site checks it first, and in that case only the CollectionApi
     * logging happens.
     */
    private final QueryExchangeProductsListener mQueryExchangeProductsListener;
    /**
     * Built lazily on the first query and reused by later calls; it stays null until then.
     */
    private BillingClient billingClient;

    public QueryExchangeProductHelper(Context context, QueryExchangeProductsListener listener) {
        mContext = context;
        mQueryExchangeProductsListener = listener;
    }

    public void queryExchangePurchase() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(QueryExchangeProductHelper.this)
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                // A failed setup reports code 2 but does not call endConnection, unlike the
                // failure paths after a successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchasesForExchange();
                } else {
                    CollectionApi.simpleLogWithAction("query_exchange", false, 1001, "google_service_error,google_response_code=" + billingResult.getResponseCode());

                    if (null != mQueryExchangeProductsListener) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                CollectionApi.simpleLogWithAction("query_exchange", false, 1002, "onBillingServiceDisconnected");

                if (null != mQueryExchangeProductsListener) {
                    mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * One pass builds three things from the candidates: a hash-to-purchase map, a fallback list of
     * first product ids, and the JSON array sent to the server.
     */
    private void check(List<Purchase> list) {
        List<String> maxExchangeProductIdList = new ArrayList<>();
        JSONArray googleData = new JSONArray();
        Map<String, Purchase> purchaseMap = new HashMap<>();
        for (Purchase purchase : list) {
            // Keyed by the MD5 of the purchase token, despite the variable name; two purchases
            // with the same token would leave only the later one in the map.
            String googleOrderIdMD5 = MD5.hash(purchase.getPurchaseToken());

            purchaseMap.put(googleOrderIdMD5, purchase);

            if (!purchase.getProducts().isEmpty()) {
                maxExchangeProductIdList.add(purchase.getProducts().get(0));
            }

            try {
                JSONObject item = new JSONObject();
                item.put("googleData", purchase.getOriginalJson());
                // Only the signature is URI-encoded; the original JSON is put into the array as
                // is.
                item.put("googleSign", Uri.encode(purchase.getSignature()));
                googleData.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("google_data", googleData.toString());
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.check", params, true, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                // object2List turns a missing key or a non-list value into an empty list, so such
                // a category simply counts as having no orders.
                List<String> usedList = object2List(map.get(USED));
                List<String> unusedList = object2List(map.get(UNUSED));
                List<String> invalidList = object2List(map.get(INVALID));

                CollectionApi.simpleLogWithAction("query_exchange", true, 1007, "check_exchange_orders_success, usedList size is " + usedList.size() + "unUsedList size is " + unusedList.size() + "invalidList size is " + invalidList.size());

                // Both unused and invalid orders are offered to the user; for example, unused [a],
                // invalid [b] and used [c] report a's and b's products and consume c.
                List<String> userAbleToExchangeList = new ArrayList<>();
                userAbleToExchangeList.addAll(unusedList);
                userAbleToExchangeList.addAll(invalidList);

                if (userAbleToExchangeList.isEmpty()) {
                    CollectionApi.simpleLogWithAction("query_exchange", false, 1009, "no_exchange_orders");
                    if (null != mQueryExchangeProductsListener) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                    }
                } else {
                    if (null != mQueryExchangeProductsListener) {
                        CollectionApi.simpleLogWithAction("query_exchange", true, 1008, "query_exchange_orders_success,size is " + userAbleToExchangeList.size());

                        List<String> productIdList = new ArrayList<>();
                        // Hashes with no matching purchase, or purchases without products, are
                        // skipped, so the reported list can be shorter than the size logged above.
                        for (String googleOrderMd5 : userAbleToExchangeList) {
                            Purchase purchase = purchaseMap.get(googleOrderMd5);
                            if (purchase != null && !purchase.getProducts().isEmpty()) {
                                productIdList.add(purchase.getProducts().get(0));
                            }
                        }
                        mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(productIdList);
                    }
                }

                // The connection stays open while used purchases are being consumed; it is ended
                // here only when there is nothing to consume.
                if (!usedList.isEmpty()) {
                    for (String googleOrderMd5 : usedList) {
                        Purchase purchase = purchaseMap.get(googleOrderMd5);
                        if (purchase != null) {
                            consumePurchase(purchase);
                        }
                    }
                } else {
                    endConnection();
                }
            }

            @Override
            public void onRequestFailed(int code, String errorMessage, Map<String, Object> map) {
                // If the server check fails, every candidate's first product id is reported as a
                // success, with no filtering by state.
                if (null != mQueryExchangeProductsListener) {
                    CollectionApi.simpleLogWithAction("query_exchange", true, 1010, "check_exchange_orders_failed, code = " + code + ",message = " + errorMessage + ".query_exchange_orders_success,size is " + maxExchangeProductIdList.size());
                    mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(maxExchangeProductIdList);
                }
                endConnection();
            }
        });
    }

    /**
     * Any value that is not a List, including null, gives an empty list; otherwise the elements
     * are copied into a new list.
     */
    private List<String> object2List(Object o) {
        List<String> list = new ArrayList<>();
        if (o instanceof List) {
            for (String s : (List<String>) o) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Lists only in-app purchases; subscriptions are never exchange candidates.
     */
    private void queryPurchasesForExchange() {
        QueryPurchasesParams queryParamsForInApp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryParamsForInApp, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : list.size()));

                    // A null list is reported as a service error (2), while an empty list is
                    // reported as no orders (1); both end the connection.
                    if (list == null) {
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1003, "google_service_error");

                        if (null != mQueryExchangeProductsListener) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                        }
                        endConnection();
                        return;
                    }

                    if (list.size() == 0) {
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1004, "no_orders");

                        if (null != mQueryExchangeProductsListener) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                        }
                        endConnection();
                        return;
                    }

                    // Candidates are purchases lacking identifiers; if none remain, the result is
                    // the same as having no purchases at all.
                    List<Purchase> checkList = getCheckPurchaseList(list);

                    if (checkList.isEmpty()) {
                        CollectionApi.simpleLogWithAction("query_exchange", false, 1005, "no_exchange_orders");

                        if (null != mQueryExchangeProductsListener) {
                            mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                        }

                        endConnection();
                    } else {
                        // The connection is left open here, because check ends it itself or
                        // consumes used purchases first.
                        check(checkList);
                    }
                } else {
                    // The billing response code itself is logged as the event code on this path.
                    CollectionApi.simpleLogWithAction("query_exchange", false, billingResult.getResponseCode(), "google_service_error");

                    if (null != mQueryExchangeProductsListener) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                    }
                    endConnection();
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token; the result is only logged, so the listener's result does
     * not depend on it.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.simpleLogWithAction("query_exchange", true, 1011, "consume_exchange_orders_success");
                } else {
                    CollectionApi.simpleLogWithAction("query_exchange", true, 1012, "consume_exchange_orders_fail, code = " + billingResult.getResponseCode() + " message = " + billingResult.getDebugMessage());
                }
            }
        };

        LogUtils.d(TAG, "consumePurchase,start consume");
        billingClient.consumeAsync(consumeParams, listener);
    }

    // Purchases without an order id or account identifiers are candidates for exchange.
    private List<Purchase> getCheckPurchaseList(List<Purchase> list) {
        List<Purchase> checkList = new ArrayList<>();
        for (Purchase purchase : list) {
            LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());

            LogUtils.d(TAG, "google_order_id:" + purchase.getOrderId());
            LogUtils.d(TAG, "developer_payload:" + purchase.getDeveloperPayload());
            LogUtils.d(TAG, "origin_json:" + purchase.getOriginalJson());

            // This is the exact opposite of ProductConsumer's filter: a purchase is a candidate
            // only when ProductConsumer would skip it.
            if (TextUtils.isEmpty(purchase.getOrderId())
                    || purchase.getAccountIdentifiers() == null
                    || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                    || TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                checkList.add(purchase);
            }
        }
        return checkList;
    }

    /**
     * Does nothing if queryExchangePurchase has not built the client yet.
     */
    private void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
