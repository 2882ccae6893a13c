package com.foreignsdk.base.api.model;

/**
 * Tourist account saved by the legacy 9626 SDK (read through TouristUserModel).
 */
public class TouristUserParceable {
    public String access_token;
    public long uid;
    public boolean is_login;
}
