/*
 * Queries Google Play Billing for product details and prices in two modes. queryProductSkuDetails
 * takes a list of product ids and opens a billing connection. It sends one query of either
 * subscription or one-time products, copies each returned product into a SkuDetailsEntity, and
 * hands the list to GSCallbackHelper. Each outcome of that path is also passed to
 * CollectionApi.gPay with a numeric event code. The public querySkuDetail looks up a single
 * product and reports to a QuerySkuDetailListener kept in a field. Both modes share one lazily
 * built BillingClient, call startConnection on every request, and only send the query after setup
 * returns OK.
 */
package com.gs.android.googlepaylib;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/*
    Google SKU 查询类
 */
public class GoogleSkuHelper implements PurchasesUpdatedListener {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Built on first use by either public entry point and then kept. endConnection leaves this
     * field set, so later calls skip the build and call startConnection on this same instance.
     */
    private BillingClient billingClient;
    private final Context mContext;
    /**
     * Set by the public querySkuDetail. The private overload's response callback reads this field,
     * not the caller's argument. If a second call replaces it before the first response arrives,
     * that response goes to the newer listener.
     */
    private QuerySkuDetailListener querySkuDetailListener;

    public GoogleSkuHelper(Context context) {
        mContext = context;
    }

    /**
     * Entry point for the list query. A null or empty list fails at once with code -1, and no
     * client or connection is touched. Otherwise the query runs only after onBillingSetupFinished
     * reports OK. Any other setup code ends the connection and goes to the fail callback with the
     * debug message. isSubs picks one product type for every id in the list.
     */
    public void queryProductSkuDetails(final ArrayList<String> productIdList, final boolean isSubs) {
        if (productIdList == null || productIdList.isEmpty()) {
            CollectionApi.gPay("", "", "", "", 4015, "product id List is null or empty", -1, "product id List is null or empty");
            GSCallbackHelper.queryProductSkuDetailsFail(-1, "product id List is null or empty");
            return;
        }
        if (null == billingClient) {
            // Registers this object as the purchases listener that the builder requires; this
            // class only reads product details.
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        }
        LogUtils.d(TAG, "startConnection");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "Billing Connection finish,code=" + billingResult.getResponseCode());
                // Every setup result, OK or not, is reported with the list size and the response
                // code before the branch.
                CollectionApi.gPay("", "", "", "", 4012, "google service connect,size is " + productIdList.size(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetail(productIdList, isSubs);
                } else {
                    endConnection();
                    GSCallbackHelper.queryProductSkuDetailsFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "Billing disconnected Connection");
                endConnection();
                CollectionApi.gPay("", "", "", "", 4011, "google service disconnect", 4011, "google service disconnect");
                GSCallbackHelper.queryProductSkuDetailsFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
            }
        });
    }


    /**
     * Builds one Product entry per id, all of the same type, and sends them in a single
     * queryProductDetailsAsync call. For ids [a, b] with isSubs false, the request holds two INAPP
     * products. Success needs an OK code and a non-empty list. The entity list then follows the
     * returned products, not the requested ids.
     */
    private void querySkuDetail(final ArrayList<String> productIdList, final boolean isSubs) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIdList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productList);

        billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult querySkuDetailsResult, List<ProductDetails> skuDetailsList) {
                LogUtils.d(TAG, "onSkuDetailsResponse,code=" + querySkuDetailsResult.getResponseCode());
                LogUtils.d(TAG, "skuDetailsList:" + (null != skuDetailsList ? skuDetailsList.size() : "skuDetailsList is null"));
                if (querySkuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != skuDetailsList && skuDetailsList.size() > 0) {
                    ArrayList<SkuDetailsEntity> skuDetailsEntityArrayList = new ArrayList<>();
                    for (ProductDetails skuDetails : skuDetailsList) {
                        SkuDetailsEntity skuDetailsEntity = new SkuDetailsEntity();
                        skuDetailsEntity.setDescription(skuDetails.getDescription());
                        skuDetailsEntity.setProductId(skuDetails.getProductId());
                        skuDetailsEntity.setProductType(skuDetails.getProductType());
                        skuDetailsEntity.setTitle(skuDetails.getTitle());
                        skuDetailsEntity.setName(skuDetails.getName());


                        // Subscriptions take their price from the first offer's first pricing
                        // phase only. If that offer has phases of 0 and then 4990000 micros, the
                        // entity gets the 0 phase. With no offers or no phases, the price fields
                        // stay unset but the entity is still added.
                        if (isSubs) {
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = subscriptionOfferDetails.get(0);
                                if (subscriptionOfferDetail != null) {
                                    ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetail.getPricingPhases();
                                    if (!pricingPhases.getPricingPhaseList().isEmpty() && pricingPhases.getPricingPhaseList().get(0) != null) {
                                        skuDetailsEntity.setFormattedPrice(pricingPhases.getPricingPhaseList().get(0).getFormattedPrice());
                                        // Micros are the price times 1,000,000, so 1990000 means
                                        // 1.99 in the currency code set on the next line.
                                        skuDetailsEntity.setPriceAmountMicros(pricingPhases.getPricingPhaseList().get(0).getPriceAmountMicros());
                                        skuDetailsEntity.setPriceCurrencyCode(pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode());
                                    }
                                }
                            }
                        } else {
                            // One-time products read the single one-time offer; a null offer
                            // leaves the price fields unset and the entity is still added.
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
                            if (oneTimePurchaseOfferDetails != null) {
                                skuDetailsEntity.setFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                                skuDetailsEntity.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                skuDetailsEntity.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                            }
                        }


                        skuDetailsEntityArrayList.add(skuDetailsEntity);
                    }

                    // The connection is ended before the callback on both success and failure, so
                    // each list query uses one connection.
                    endConnection();
                    CollectionApi.gPay("", "", "", "", 4014, "query_sku_detail_success,size is " + skuDetailsEntityArrayList.size(), querySkuDetailsResult.getResponseCode(), querySkuDetailsResult.getDebugMessage());
                    GSCallbackHelper.queryProductSkuDetailsSuccess(skuDetailsEntityArrayList);
                } else {
                    endConnection();
                    CollectionApi.gPay("", "", "", "", 4013, "query_sku_detail_failed", querySkuDetailsResult.getResponseCode(), querySkuDetailsResult.getDebugMessage());
                    // With OK here, the list was null or empty, so the ternary always yields the
                    // fixed message and OK itself is passed on as the code.
                    if (querySkuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //有时候回调结果为OK，但是skulist为空
                        GSCallbackHelper.queryProductSkuDetailsFail(BillingClient.BillingResponseCode.OK, null != skuDetailsList && skuDetailsList.size() > 0 ? querySkuDetailsResult.getDebugMessage() : "sku details list is null or empty");
                    } else {
                        GSCallbackHelper.queryProductSkuDetailsFail(querySkuDetailsResult.getResponseCode(), querySkuDetailsResult.getDebugMessage());
                    }
                }
            }
        });
    }


    /**
     * Does nothing when no client has been built yet. The list path calls it after each outcome,
     * and outside callers may call it too.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }


    /**
     * Single-product lookup that reports to the given listener instead of GSCallbackHelper and
     * sends no CollectionApi events. The listener is stored first, then the shared client
     * connects. Setup OK runs the private overload. A failed setup or a disconnect calls
     * onQuerySkuFailed when the listener is non-null. No branch of this path calls endConnection,
     * so the connection stays open until endConnection is called.
     */
    public void querySkuDetail(final String productId, final boolean isSubs, final QuerySkuDetailListener querySkuDetailListener) {
        this.querySkuDetailListener = querySkuDetailListener;
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupBillingResult) {
                if (setupBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetail(productId, isSubs);
                } else {
                    if (null != querySkuDetailListener) {
                        querySkuDetailListener.onQuerySkuFailed();
                    }
                }
                LogUtils.d(TAG, "startConnection,code=" + setupBillingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (null != querySkuDetailListener) {
                    querySkuDetailListener.onQuerySkuFailed();
                }
            }
        });
    }

    /**
     * Queries one id and uses only the first returned product. On success, onQuerySkuSuccess gets
     * the reflected value, then the price in micros and the currency code. Every failure branch
     * calls onQuerySkuFailed with no reason given, and each listener call is skipped when the
     * field is null.
     */
    private void querySkuDetail(final String productId, final boolean isSubs) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(isSubs ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                .build();
        productList.add(product);
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productList);

        billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult querySkuDetailsResult, List<ProductDetails> skuDetailsList) {
                LogUtils.d(TAG, "querySkuDetailsAsync,code=" + querySkuDetailsResult.getResponseCode());
                if (querySkuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != skuDetailsList && skuDetailsList.size() > 0) {
                    ProductDetails skuDetails = skuDetailsList.get(0);

                    // Subscriptions use the same first-offer, first-phase rule as the list path.
                    // Here, though, a missing offer list or an empty phase list counts as a
                    // failure rather than a product without a price.
                    if (isSubs) {
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                        if (subscriptionOfferDetails == null || subscriptionOfferDetails.isEmpty()) {
                            if (null != querySkuDetailListener) {
                                querySkuDetailListener.onQuerySkuFailed();
                            }
                            return;
                        }
                        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = subscriptionOfferDetails.get(0);
                        if (subscriptionOfferDetail != null) {
                            ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetail.getPricingPhases();
                            if (pricingPhases.getPricingPhaseList().isEmpty() || pricingPhases.getPricingPhaseList().get(0) == null) {
                                if (null != querySkuDetailListener) {
                                    querySkuDetailListener.onQuerySkuFailed();
                                }
                                return;
                            }
                            if (null != querySkuDetailListener) {
                                // internal "zza" field of ProductDetails, read by reflection
                                querySkuDetailListener.onQuerySkuSuccess(ReflectUtils.INSTANCE.getFieldValueByFieldName("zza", skuDetails), pricingPhases.getPricingPhaseList().get(0).getPriceAmountMicros(), pricingPhases.getPricingPhaseList().get(0).getPriceCurrencyCode());
                            }
                        } else {
                            if (null != querySkuDetailListener) {
                                querySkuDetailListener.onQuerySkuFailed();
                            }
                        }
                    } else {
                        // One-time products succeed only when the one-time offer is present.
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
                        if (oneTimePurchaseOfferDetails != null) {
                            if (null != querySkuDetailListener) {
                                querySkuDetailListener.onQuerySkuSuccess(ReflectUtils.INSTANCE.getFieldValueByFieldName("zza", skuDetails), oneTimePurchaseOfferDetails.getPriceAmountMicros(), oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                            }
                        } else {
                            if (null != querySkuDetailListener) {
                                querySkuDetailListener.onQuerySkuFailed();
                            }
                        }
                    }
                } else {
                    // Both a non-OK code and an OK code with a null or empty list end here.
                    if (null != querySkuDetailListener) {
                        querySkuDetailListener.onQuerySkuFailed();
                    }
                }
            }
        });
    }
}
