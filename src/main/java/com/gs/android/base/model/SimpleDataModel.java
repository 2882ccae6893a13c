/*
 * Typed getters and setters over Model's cache_data store, with one fixed key per value, such as
 * username, history accounts, last login type, agreement data and the serialized SDK config.
 * Values are plain strings, often JSON built by callers. Each save overwrites the previous value
 * under its key, and each getter returns an empty string when the store could not be opened.
 */
package com.gs.android.base.model;

import android.content.Context;

/**
 * description：存取一些用户信息
 */
public class SimpleDataModel extends Model {
    public static final String ACTION = "cache_data";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PD = "pd";
    public static final String SDK_CONFIG = "sdk_config";
    public static final String AGREEMENT_DATA = "agreement_data";
    public static final String AGREE_TERMS_RESULT = "AGREE_TERMS_RESULT";
    public static final String LAST_LOGIN_TYPE = "last_login_type";
    public static final String HISTORY_ACCOUNT = "history_account";
    public static final String TOURIST_TOKEN = "tourist_token";

    public String getAgreeTermsResult() {
        return get(AGREE_TERMS_RESULT);
    }

    public String getHistoryAccount() {
        return get(HISTORY_ACCOUNT);
    }

    public String getLastLoginType() {
        return get(LAST_LOGIN_TYPE);
    }

    public String getAgreementData() {
        return get(AGREEMENT_DATA);
    }

    public String getUsername() {
        return get(KEY_USERNAME);
    }

    public String getPd() {
        return get(KEY_PD);
    }

    public String getSDKConfig() {
        return get(SDK_CONFIG);
    }

    /**
     * Each construction runs Model's full setup again, including the key lookup, and opens the
     * store without the encrypt-key flag.
     */
    public SimpleDataModel(Context context) {
        super(context, ACTION, false);
    }

    /**
     * Only delegates to Model.put, so it behaves exactly like the base class.
     */
    @Override
    public void put(String key, String value) {
        super.put(key, value);
    }

    /**
     * The tourist token is kept in cache_data, not in the separate sdk_access_token store that
     * putTouristBackup writes to.
     */
    public void putTouristToken(String value) {
        put(TOURIST_TOKEN, value);
    }
    public String getTouristToken() {
        return get(TOURIST_TOKEN);
    }

    public void saveAgreementData(String json) {
        put(AGREEMENT_DATA, json);
    }

    public void saveTermsAgreeResult(String json) {
        put(AGREE_TERMS_RESULT, json);
    }

    public void saveUsername(String json) {
        put(KEY_USERNAME, json);
    }

    public void savePd(String json) {
        put(KEY_PD, json);
    }

    public void saveLastLoginType(String json) {
        put(LAST_LOGIN_TYPE, json);
    }

    public void saveHistoryAccounts(String json) {
        put(HISTORY_ACCOUNT, json);
    }

    public void saveSDKConfig(String json) {
        put(SDK_CONFIG, json);
    }
}
