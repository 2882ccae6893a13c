/*
 * Gson model of a logged-in account: access key, refresh token, expiry, ids, face and s_face
 * values, and name, with snake_case JSON names mapped by @SerializedName. UserModel stores a User
 * only when both uid and the access key are non-null.
 */
package com.gs.android.base.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("access_key")
    private String accessKey;
    /**
     * A primitive long, so it is 0 when the JSON omits expires.
     */
    private long expires;
    private String face;
    private String mid;
    private String uid;

    public String getAccessKey() {
        return accessKey;
    }

    public long getExpires() {
        return expires;
    }

    public String getFace() {
        return face;
    }

    /**
     * The -1 default survives Gson parsing when login_type is missing, because Gson can use the
     * class's implicit no-argument constructor, which runs field initializers.
     */
    private
    @SerializedName("login_type")
    int loginType = -1;
    @SerializedName("refresh_token")
    private String refreshToken;


    public int getLoginType() {
        return loginType;
    }

    public String getMid() {
        return mid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public String getsFace() {
        return sFace;
    }

    public String getuName() {
        return uName;
    }

    @SerializedName("s_face")
    private String sFace;
    @SerializedName("u_name")
    private String uName;

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setFace(String face) {
        this.face = face;
    }


    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setsFace(String sFace) {
        this.sFace = sFace;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
