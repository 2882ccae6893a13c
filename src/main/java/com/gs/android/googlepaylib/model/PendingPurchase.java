/*
 * Stored record of a purchase awaiting server verification, serialised to JSON by Gson through the
 * preference store. The SerializedName keys fix the JSON names, so renaming an annotated field
 * keeps old stored entries readable while changing a key would not. currency and price have no
 * annotation and use their field names.
 */
package com.gs.android.googlepaylib.model;

import com.google.gson.annotations.SerializedName;

public class PendingPurchase {
    @SerializedName("bs_order_no")
    private String bsOrderNo;
    private String currency;
    /**
     * Sent URI-decoded as google_data in verification requests; google_sign goes with it
     * unchanged.
     */
    @SerializedName("google_data")
    private String googleData;
    /**
     * Entries are deduplicated and removed by this id. It is also reported, with productId and
     * bsOrderNo, on each verification outcome.
     */
    @SerializedName("google_order_id")
    private String googleOrderId;
    @SerializedName("google_sign")
    private String googleSign;
    private String price;
    @SerializedName("product_id")
    private String productId;

    public String getBsOrderNo() {
        return bsOrderNo;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoogleData() {
        return googleData;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getGoogleSign() {
        return googleSign;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public void setBsOrderNo(String bsOrderNo) {
        this.bsOrderNo = bsOrderNo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGoogleData(String googleData) {
        this.googleData = googleData;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setGoogleSign(String googleSign) {
        this.googleSign = googleSign;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
