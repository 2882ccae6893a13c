package com.gs.android.googlepaylib;

/**
 * Result of GoogleSkuHelper.querySkuDetail for one product.
 */
public interface QuerySkuDetailListener {

    /**
     * @param skuDetail    the product details JSON as Google Play returned it
     * @param priceMicros  price in millionths of the currency unit
     * @param currencyCode ISO 4217 currency code of the price
     */
    void onQuerySkuSuccess(String skuDetail, long priceMicros, String currencyCode);

    void onQuerySkuFailed();
}
