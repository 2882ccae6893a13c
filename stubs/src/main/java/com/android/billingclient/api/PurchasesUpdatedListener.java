// Stand-in for Google Play Billing (com.android.billingclient:billing): listener called back by the stand-in BillingClient on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
