/*
 * Gson-mapped record of one third-party login linked to an account, pairing the channel type with
 * the user id on that channel. The SerializedName annotations bind both fields to snake_case JSON
 * keys.
 */
package com.gs.android.usercenterlib.model;

import com.google.gson.annotations.SerializedName;

public class ThirdAccount {
    @SerializedName("channel_type")
    private String channelType;
    @SerializedName("channel_user_id")
    private String channelUserId;

    public String getChannelType() {
        return channelType;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }
}
