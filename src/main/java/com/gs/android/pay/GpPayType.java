package com.gs.android.pay;

/**
 * Google Play product type of a payment: INAPP is a one-time product, SUBS a subscription.
 */
public enum GpPayType {
    INAPP,
    SUBS
}
