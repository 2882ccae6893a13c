/*
 * Gson-mapped holder for the user's terms status: whether the terms were accepted, which terms
 * version applies, and a flag for night push. Each field is bound to a snake_case JSON key.
 */
package com.gs.android.menu.model;

import com.google.gson.annotations.SerializedName;

public class TermsReadModel {


    /**
     * Both booleans default to false when their key is absent, so a missing is_read reads as not
     * accepted.
     */
    @SerializedName("is_read")
    private boolean isRead;
    @SerializedName("terms_version")
    private String termsVersion;

    @SerializedName("enable_night_push")
    private boolean enableNightPush;


    public String getTermsVersion() {
        return termsVersion;
    }

    public boolean isEnableNightPush() {
        return enableNightPush;
    }

    /**
     * 是否已经同意 协议
     */
    public boolean isRead() {
        return isRead;
    }

    public void setEnableNightPush(boolean enableNightPush) {
        this.enableNightPush = enableNightPush;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTermsVersion(String termsVersion) {
        this.termsVersion = termsVersion;
    }
}
