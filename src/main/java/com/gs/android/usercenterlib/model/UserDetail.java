/*
 * Gson-mapped user profile: access key, email, phone, registration time, tourist flag, two avatar
 * fields, a name and a list of linked third-party accounts. Fields annotated with SerializedName
 * map to snake_case JSON keys; the rest use their own names. When a key is absent from the JSON,
 * the object fields stay null and the tourist flag stays false.
 */
package com.gs.android.usercenterlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail {
    @SerializedName("access_key")
    private String accessKey;
    private String email;
    @SerializedName("is_tourist")
    private boolean isTourist;
    private String face;
    @SerializedName("reg_time")
    private String regTime;
    private String tel;
    /**
     * This is null rather than an empty list when the JSON has no such key.
     */
    @SerializedName("third_account_list")
    private List<ThirdAccount> thirdAccounts;
    @SerializedName("s_face")
    private String sFace;

    @SerializedName("u_name")
    private String uName;

    public String getAccessKey() {
        return accessKey;
    }

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    public String getRegTime() {
        return regTime;
    }

    public String getTel() {
        return tel;
    }

    public List<ThirdAccount> getThirdAccounts() {
        return thirdAccounts;
    }

    /**
     * Accessor names follow the lower-case-first field spelling, as in getsFace and getuName, so
     * callers must use these exact names.
     */
    public String getsFace() {
        return sFace;
    }

    public String getuName() {
        return uName;
    }

    /**
     * For the boolean field, the accessors are named isTourist and setTourist rather than
     * following the field name.
     */
    public boolean isTourist() {
        return isTourist;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setThirdAccounts(List<ThirdAccount> thirdAccounts) {
        this.thirdAccounts = thirdAccounts;
    }

    public void setTourist(boolean tourist) {
        isTourist = tourist;
    }

    public void setsFace(String sFace) {
        this.sFace = sFace;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }
}
