package com.gs.android.base.model;

import android.content.Context;

import com.foreignsdk.base.api.model.TouristUserParceable;
import com.gs.android.base.utils.JsonUtils;

/**
 * The legacy 9626 tourist account, kept as JSON in the tourist backup (sdk_access_token) store.
 */
public class TouristUserModel extends Model {
    public static final String ACTION = "login";
    public static final String KEY = "tourist_userinfo";

    public TouristUserModel(Context context) {
        super(context, ACTION, false);
    }

    /**
     * Null when nothing is stored or the stored JSON is unreadable.
     */
    public TouristUserParceable getTouristUserinfo() {
        try {
            return JsonUtils.fromJson(getTouristBackup(KEY), TouristUserParceable.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * null removes the stored tourist.
     */
    public void putTouristUserinfo(TouristUserParceable touristUser) {
        putTouristBackup(KEY, touristUser == null ? null : JsonUtils.toJson(touristUser));
    }
}
