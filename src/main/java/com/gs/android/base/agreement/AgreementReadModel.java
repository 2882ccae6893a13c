/*
 * Holds one user's agreement-read record for Gson: agreement_version and is_read come from those
 * JSON keys, and uid is matched by its field name.
 */
package com.gs.android.base.agreement;

import com.google.gson.annotations.SerializedName;

/**
 * 协议是否阅读
 */

public class AgreementReadModel {
    @SerializedName("agreement_version")
    private String agreementVersion;
    /**
     * Gson leaves this false when the is_read key is absent.
     */
    @SerializedName("is_read")
    private boolean           isRead;
    private String            uid;


    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getUid() {
        return uid;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setAgreementVersion(String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
