// Stand-in for Google Play Billing (com.android.billingclient:billing): a store where nothing is paid. The catalogue
// is what a caller set with setTestCatalogue; no purchase is owned unless a test sets one with setTestPurchases; a
// purchase flow ends USER_CANCELED unless a test set setTestPurchaseFlow, which then hands back the Purchase (signed by
// the test itself). Listeners are called back on the main thread, as the real client does. No network.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private static final List<ProductDetails> catalogue = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static TestPurchaseFlow purchaseFlow;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private int state = DISCONNECTED;

    /** Test-only: what a successful purchase flow hands back. Returning null means the user cancelled. */
    public interface TestPurchaseFlow {
        Purchase pay(ProductDetails productDetails, String obfuscatedAccountId, String obfuscatedProfileId);
    }

    /** Test-only: the products the store knows. */
    public static synchronized void setTestCatalogue(List<ProductDetails> productDetails) {
        catalogue.clear();
        catalogue.addAll(productDetails);
    }

    /** Test-only: the purchases of one product type the user owns. */
    public static synchronized void setTestPurchases(String productType, List<Purchase> purchases) {
        owned.put(productType, new ArrayList<>(purchases));
    }

    /** Test-only: how the next purchase flows end; null restores "user cancelled". */
    public static synchronized void setTestPurchaseFlow(TestPurchaseFlow flow) {
        purchaseFlow = flow;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the public client uses it to bind to the store's
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Connects at once without any service, so this stub never calls onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        if (state == CONNECTED) {
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            return;
        }
        if (state == CLOSED) {
            stateListener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client was already closed and can't be reused."));
            return;
        }
        state = CONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        if (state != CONNECTED) {
            responseListener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : catalogue) {
                    if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        if (state != CONNECTED) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (owned.containsKey(params.productType)) {
                purchases.addAll(owned.get(params.productType));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        if (state != CONNECTED) {
            responseListener.onConsumeResponse(disconnected(), params.purchaseToken);
            return;
        }
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            synchronized (BillingClient.class) {
                for (List<Purchase> purchases : owned.values()) {
                    purchases.remove(purchase);
                }
            }
        }
        final BillingResult billingResult = purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(billingResult, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        if (state != CONNECTED) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final BillingResult billingResult = purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    /**
     * No purchase screen is shown and the activity is ignored; only the first entry of the product
     * list is read.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (state != CONNECTED) {
            return disconnected();
        }
        final ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        BillingResult outcome;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            if (ownsProduct(details.getProductType(), details.getProductId())) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else {
                Purchase purchase = purchaseFlow == null ? null
                        : purchaseFlow.pay(details, params.obfuscatedAccountId, params.obfuscatedProfileId);
                if (purchase == null) {
                    outcome = result(BillingResponseCode.USER_CANCELED, "User canceled.");
                } else {
                    if (!owned.containsKey(details.getProductType())) {
                        owned.put(details.getProductType(), new ArrayList<Purchase>());
                    }
                    owned.get(details.getProductType()).add(purchase);
                    bought = new ArrayList<>();
                    bought.add(purchase);
                    outcome = result(BillingResponseCode.OK, "");
                }
            }
        }
        final BillingResult updateResult = outcome;
        final List<Purchase> updatePurchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(updateResult, updatePurchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static boolean ownsProduct(String productType, String productId) {
        if (owned.containsKey(productType)) {
            for (Purchase purchase : owned.get(productType)) {
                if (purchase.getProducts().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static synchronized Purchase findOwned(String purchaseToken) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No checks here, whereas the public build throws IllegalArgumentException when no
         * listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
