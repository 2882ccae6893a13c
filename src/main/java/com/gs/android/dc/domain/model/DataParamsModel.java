/*
 * Login identity passed in by the game. CommonTools.checkIntegrity reads the NeedField levels, so
 * merchant_id, app_id, server_id and uid must be non-empty, while mid may be empty but not null.
 */
package com.gs.android.dc.domain.model;

import com.gs.android.dc.domain.interfaces.NeedField;

/**
 * What the game side hands to DataCollect.dCInit. Field names are the request parameter names.
 */
public class DataParamsModel {
    @NeedField(isNeed = 2)
    private String merchant_id;
    @NeedField(isNeed = 2)
    private String app_id;
    @NeedField(isNeed = 2)
    private String server_id;
    @NeedField(isNeed = 2)
    private String uid;
    /**
     * At level 1, an empty string passes the check; only null fails it.
     */
    @NeedField(isNeed = 1)
    private String mid;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
