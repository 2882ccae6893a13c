package com.foreignsdk.base.api.model;

/**
 * Account saved by the legacy 9626 SDK (read through OldUserModel).
 */
public class UserParcelable {
    public String access_token;
    /**
     * 0 email, 1 google, 2 facebook, 5 apple
     */
    public int platform;
}
