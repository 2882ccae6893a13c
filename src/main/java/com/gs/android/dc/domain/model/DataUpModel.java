/*
 * Holds one request's parameters: identity and device values copied in through the setters, plus
 * per-beat values. The new* methods fill login_uuid, request_uuid and report_time with fresh
 * random ids or the current time, and clientCountIncrease steps the counter. clone gives an
 * independent object, so bumping the count or drawing a new request id on one copy leaves the
 * other unchanged.
 */
package com.gs.android.dc.domain.model;

import com.gs.android.dc.domain.interfaces.RequestParamsField;

import java.util.UUID;

/**
 * The heartbeat and config request body: every field is a parameter of the same name. It holds the
 * DataParamsModel and DeviceInfoModel fields (copied in through the setters) plus the beat's own.
 * CommonTools copies it field by field through getX/setX, so each field has both.
 */
public class DataUpModel implements Cloneable {
    @RequestParamsField
    private String merchant_id;
    @RequestParamsField
    private String app_id;
    @RequestParamsField
    private String server_id;
    @RequestParamsField
    private String uid;
    @RequestParamsField
    private String mid;
    @RequestParamsField
    private String udid;
    @RequestParamsField
    private String model;
    @RequestParamsField
    private String pf_ver;
    @RequestParamsField
    private String app_ver;
    @RequestParamsField
    private String net;
    @RequestParamsField
    private String channel_id;
    /**
     * Holds 0 until a caller sets it.
     */
    @RequestParamsField
    private int sdk_log_type;
    /**
     * This is the only field with a non-default starting value, so a new model is a heartbeat
     * request unless a caller sets another action.
     */
    @RequestParamsField
    private String action_name = "heartbeat";
    /**
     * Holds 0 until set; nothing in this class derives it.
     */
    @RequestParamsField
    private int interval_time;
    /**
     * Starts at 0 and goes up by one for each clientCountIncrease, so three calls give 3.
     */
    @RequestParamsField
    private int client_count;
    /**
     * Null until newLogin_uuid runs.
     */
    @RequestParamsField
    private String login_uuid;
    /**
     * This is a long because epoch milliseconds are far above Integer.MAX_VALUE (2,147,483,647).
     * It stays 0 until newReport_time runs.
     */
    @RequestParamsField
    private long report_time;
    /**
     * Set separately from login_uuid, so newRequest_uuid never changes the login id.
     */
    @RequestParamsField
    private String request_uuid;

    /**
     * One id per dCInit, shared by every beat of that login.
     */
    public void newLogin_uuid() {
        // UUID.randomUUID gives a version 4 id; its text form is 36 characters, hyphens included.
        login_uuid = UUID.randomUUID().toString();
    }

    /**
     * Milliseconds since the epoch.
     */
    public void newReport_time() {
        report_time = System.currentTimeMillis();
    }

    public void newRequest_uuid() {
        // Each call replaces the previous id.
        request_uuid = UUID.randomUUID().toString();
    }

    public void clientCountIncrease() {
        // An int, so after 2,147,483,647 it would wrap to Integer.MIN_VALUE.
        client_count++;
    }

    /**
     * A shallow copy; all fields are primitives or strings.
     */
    @Override
    public DataUpModel clone() throws CloneNotSupportedException {
        // super.clone works only because the class implements Cloneable; otherwise it throws
        // CloneNotSupportedException. The narrowed return type spares callers a cast.
        return (DataUpModel) super.clone();
    }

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

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPf_ver() {
        return pf_ver;
    }

    public void setPf_ver(String pf_ver) {
        this.pf_ver = pf_ver;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public int getSdk_log_type() {
        return sdk_log_type;
    }

    public void setSdk_log_type(int sdk_log_type) {
        this.sdk_log_type = sdk_log_type;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public int getInterval_time() {
        return interval_time;
    }

    public void setInterval_time(int interval_time) {
        this.interval_time = interval_time;
    }

    public int getClient_count() {
        return client_count;
    }

    public void setClient_count(int client_count) {
        this.client_count = client_count;
    }

    public String getLogin_uuid() {
        return login_uuid;
    }

    public void setLogin_uuid(String login_uuid) {
        this.login_uuid = login_uuid;
    }

    public long getReport_time() {
        return report_time;
    }

    public void setReport_time(long report_time) {
        this.report_time = report_time;
    }

    public String getRequest_uuid() {
        return request_uuid;
    }

    public void setRequest_uuid(String request_uuid) {
        this.request_uuid = request_uuid;
    }
}
