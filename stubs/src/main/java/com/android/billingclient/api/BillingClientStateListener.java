// Stand-in for Google Play Billing (com.android.billingclient:billing): connection listener, called back on the main thread.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
