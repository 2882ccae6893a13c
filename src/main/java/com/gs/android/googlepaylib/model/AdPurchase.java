/*
 * Plain holder for one stored record: order number, currency and total fee, all as strings.
 * AdPurchasePreference serialises lists of it to JSON and tells records apart by rechargeOrderNo.
 */
package com.gs.android.googlepaylib.model;

public class AdPurchase {
    private String currency;
    private String rechargeOrderNo;
    private String totalFee;

    public String getCurrency() {
        return currency;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
