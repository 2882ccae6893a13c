/*
 * Retries unfinished Google Play purchases still held on the device, reporting each to the pay
 * server. scheduleConsume waits 3 seconds, then startConsume connects the shared billingClient and
 * lists in-app and subscription purchases. Only purchases that carry an order id and both account
 * identifier fields are handled. In-app purchases are consumed, and subscriptions that are bought
 * but not yet acknowledged are acknowledged; both are then sent for server verification. Before
 * each verification the purchase is saved to GooglePendingPurchasePreference, and it is removed
 * only after the server answers check_result 0; every outcome is reported through
 * CollectionApi.gPay.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the billing client's purchase listener, but all of its work starts from the
 * purchase queries in startConsume.
 */
public class ProductConsumer implements PurchasesUpdatedListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * At most one worker thread, so preference removals run one at a time in submit order; with a
     * core size of 0 the thread exits after 60 idle seconds.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private final Context mContext;
    /**
     * Built lazily in startConsume and reused on later runs; it stays null until the first
     * scheduled run, which is why endConnection checks it.
     */
    private BillingClient billingClient;

    public ProductConsumer(Context context) {
        mContext = context;
    }

    /**
     * Does nothing if no scheduled run has built the client yet.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Reuses an existing client and only opens a new connection, so calling scheduleConsume again
     * queries the same client again.
     */
    private void startConsume() {
        if(billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        // Both queries start only when setup reports OK; any other code, or a later disconnect,
        // ends the retry silently with no reconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG,"startConnection,code="+billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    querySubPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Left empty because this class only handles purchases returned by the queries below, not
     * updates from a purchase flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * Handles in-app purchases: each one that passes the filter is consumed and also sent for
     * verification.
     */
    private void queryPurchases() {
        QueryPurchasesParams queryParamsForInApp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryParamsForInApp, new PurchasesResponseListener(){
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "getPurchases size:" + (list == null ? "null" : list.size()));

                    // A null or empty list means nothing is left to retry, and a non-OK result is
                    // dropped without logging.
                    if(list == null) {
                        return;
                    }

                    if(list.size() == 0) {
                        return;
                    }

                    for (Purchase purchase : list) {
                        LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());

                        // Purchases missing any of these four values are left alone here;
                        // QueryExchangeProductHelper selects exactly those purchases as exchange
                        // candidates.
                        if (!TextUtils.isEmpty(purchase.getOrderId())
                                && purchase.getAccountIdentifiers() != null
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {

                            // Consume and verify start independently: verification does not wait
                            // for the consume result, and a failed consume does not stop it.
                            consumePurchase(purchase);
                            verifyPurchase(purchase);

                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as queryPurchases for subscriptions, except that a subscription is acknowledged
     * instead of consumed.
     */
    private void querySubPurchases() {
        QueryPurchasesParams queryParamsForSubscribe = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(queryParamsForSubscribe, new PurchasesResponseListener(){
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogUtils.d(TAG, "querySubPurchases size:" + (list == null ? "null" : list.size()));

                    if(list == null) {
                        return;
                    }

                    if(list.size() == 0) {
                        return;
                    }

                    for (Purchase purchase : list) {
                        LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());

                        if (!TextUtils.isEmpty(purchase.getOrderId())
                                && purchase.getAccountIdentifiers() != null
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())
                                && !TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {

                            acknowledgePurchase(purchase);

                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the purchase locally first, so a failed request or a non-zero check_result leaves the
     * record in the preference store.
     */
    private void verifyPurchase(Purchase purchase) {
        savePreStorePurchase(purchase);

        User user = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        // access_key is sent only when a user is logged in; otherwise the request carries just the
        // purchase data and signature.
        if (null != user) {
            params.put("access_key", user.getAccessKey());
        }
        // The original JSON is URI-decoded before sending, while savePreStorePurchase stores it as
        // received.
        params.put("google_data", Uri.decode(purchase.getOriginalJson()));
        params.put("google_sign", purchase.getSignature());

        // Only the first product id is reported, or "" when the purchase lists none; both values
        // are captured as finals for use in the callbacks.
        final String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        final String obfuscatedProfileId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId();
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestFailed(int i, String s, Map<String, Object> map) {
                // A failed request keeps the saved record and only reports the HTTP code and
                // message.
                CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 5012, "verify_retry_failed", i, s);

                LogUtils.d(TAG, "verifyPurchase,code=" + i + ",message:" + s);
            }

            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                if (map == null) return;
                // The value is read as a Double and truncated to int, for example 0.0 becomes 0;
                // any other value counts as a rejection.
                int check_result = (int) ((double) map.get("check_result"));
                if (check_result == 0) {
                    LogUtils.d(TAG, "verifyPurchase succeed");
                    // Removal runs on the single background thread instead of the network
                    // callback.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            removePreStorePurchase(purchase);
                        }
                    });

                    CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 5010, "verify_retry_succeed", 0, "");
                } else {
                    // The server's non-zero result is passed through as the reported code, and the
                    // saved record is kept.
                    CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 5011, "verify_retry_failed", check_result, "check_result:" + check_result);
                }
            }
        });
    }

    /**
     * Pending subscriptions are skipped entirely; only PURCHASED ones that are not yet
     * acknowledged are acknowledged and verified.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtils.d(TAG, "sub purchase already paid");
            if (!purchase.isAcknowledged()) {
                LogUtils.d(TAG, "sub acknowledged start");
                // Captured for the acknowledge callback's report; the same fallbacks as
                // verifyPurchase apply.
                String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
                String obfuscatedProfileId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        LogUtils.d(TAG, "onAcknowledgePurchaseResponse,code=" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 6010, "acknowledge_retry_succeed", billingResult.getResponseCode(), "");
                        } else {
                            CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 6011, "acknowledge_retry_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                };
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // Acknowledgement is asynchronous, and verification starts right after without
                // waiting for its result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                verifyPurchase(purchase);
            } else {
                // An already acknowledged subscription is not verified again.
                LogUtils.d(TAG, "sub purchase already acknowledged");
            }
        }
    }

    /**
     * Consumes the purchase by its token; the result is only reported through CollectionApi.gPay
     * and never retried.
     */
    private void consumePurchase(Purchase purchase) {
        LogUtils.d(TAG, "consumePurchase,start consume");

        String productId = purchase.getProducts().isEmpty() ? "": purchase.getProducts().get(0);
        String obfuscatedProfileId = purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedProfileId();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 6010, "consume_retry_succeed", billingResult.getResponseCode(), "");
                } else {
                    CollectionApi.gPay(productId, "", obfuscatedProfileId, purchase.getOrderId(), 6011, "consume_retry_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Builds a record with only the order id, original JSON and signature, without the profile id
     * or product id that savePreStorePurchase also sets.
     */
    private void removePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());

        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        preference.removePendingPurchase(pendingPurchase);
    }

    /**
     * Profile id and product id are set only when present, so either may stay unset in the stored
     * record.
     */
    private void savePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogleOrderId(purchase.getOrderId());
        pendingPurchase.setGoogleData(purchase.getOriginalJson());
        pendingPurchase.setGoogleSign(purchase.getSignature());
        if (purchase.getAccountIdentifiers() != null) {
            pendingPurchase.setBsOrderNo(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        }
        if (!purchase.getProducts().isEmpty()) {
            pendingPurchase.setProductId(purchase.getProducts().get(0));
        }

        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        preference.savePendingPurchase(pendingPurchase);
    }

    // Starts the retry of unfinished purchases after a short delay.
    public void scheduleConsume() {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        service.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "launch GoogleProductConsumer");
                startConsume();
            }
        }, 3000, TimeUnit.MILLISECONDS);
        // Shutdown stops new submissions but still lets the already scheduled delayed task run,
        // after which the thread ends.
        service.shutdown();
    }
}
