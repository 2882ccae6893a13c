/*
 * Gson-mapped data holder for one terms or agreement entry returned by the server. Each field is
 * bound by @SerializedName to a snake_case JSON key, so the Java names can differ from the wire
 * names. Getters and setters only copy values and apply no checks. toString prints each field
 * under its JSON key name, which makes a parsed item easy to compare against the raw response.
 */
package com.gs.android.menu.model;

import com.google.gson.annotations.SerializedName;

public class TermsItem {

    /**
     * The int fields stay 0 and the String fields stay null when their key is missing from the
     * JSON.
     */
    @SerializedName("agreement_type")
    private int agreementType;
    @SerializedName("show_content")
    private String showContent;
    @SerializedName("agreement_detail_url")
    private String agreementDetailUrl;
    @SerializedName("must_select")
    private int mustSelect;
    @SerializedName("night_agreement_tips")
    private String nightAgreementTips;

    public String getAgreementDetailUrl() {
        return agreementDetailUrl;
    }

    public int getAgreementType() {
        return agreementType;
    }

    public int getMustSelect() {
        return mustSelect;
    }

    public String getNightAgreementTips() {
        return nightAgreementTips;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setAgreementDetailUrl(String agreementDetailUrl) {
        this.agreementDetailUrl = agreementDetailUrl;
    }

    public void setAgreementType(int agreementType) {
        this.agreementType = agreementType;
    }

    public void setMustSelect(int mustSelect) {
        this.mustSelect = mustSelect;
    }

    public void setNightAgreementTips(String nightAgreementTips) {
        this.nightAgreementTips = nightAgreementTips;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    @Override
    public String toString() {
        return "TermsItem{" +
                "agreement_type=" + agreementType +
                ", show_content='" + showContent + '\'' +
                ", agreement_detail_url='" + agreementDetailUrl + '\'' +
                ", must_select=" + mustSelect +
                ", night_agreement_tips='" + nightAgreementTips + '\'' +
                '}';
    }
}
