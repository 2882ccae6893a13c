/*
 * Plain holder for one product's store listing: identifiers, type, title, name, description and
 * price, set and read without validation. The price appears twice: as display text in
 * mFormattedPrice, and as mPriceAmountMicros with mPriceCurrencyCode. Under the micros convention,
 * 1990000 micros is 1.99 in the currency's unit.
 */
package com.gs.android.base.model;

public class SkuDetailsEntity {
    private String mDescription;
    private String mFormattedPrice;
    private String mName;
    /**
     * Boxed Long, so it stays null until it is set, and toString then prints null rather than 0.
     */
    private Long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mProductId;
    private String mProductType;
    private String mTitle;

    public SkuDetailsEntity() {
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFormattedPrice() {
        return mFormattedPrice;
    }

    public String getName() {
        return mName;
    }

    public Long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setFormattedPrice(String mFormattedPrice) {
        this.mFormattedPrice = mFormattedPrice;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPriceAmountMicros(Long mPriceAmountMicros) {
        this.mPriceAmountMicros = mPriceAmountMicros;
    }

    public void setPriceCurrencyCode(String mPriceCurrencyCode) {
        this.mPriceCurrencyCode = mPriceCurrencyCode;
    }

    public void setProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public void setProductType(String mProductType) {
        this.mProductType = mProductType;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Prints all eight fields for logging, in a different order from the declarations. String
     * fields are quoted and the micros amount is not.
     */
    @Override
    public String toString() {
        return "SkuDetailsEntity{" +
                "mDescription='" + mDescription + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mProductType='" + mProductType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mName='" + mName + '\'' +
                ", mPriceAmountMicros=" + mPriceAmountMicros +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mFormattedPrice='" + mFormattedPrice + '\'' +
                '}';
    }
}
