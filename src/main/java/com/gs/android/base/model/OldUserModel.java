package com.gs.android.base.model;

import android.content.Context;

import com.foreignsdk.base.api.model.UserParcelable;
import com.gs.android.base.utils.JsonUtils;

/**
 * The legacy 9626 account, kept as JSON in the "login" store.
 */
public class OldUserModel extends Model {
    public static final String ACTION = "login";
    public static final String KEY = "userinfo";

    public OldUserModel(Context context) {
        super(context, ACTION, false);
    }

    /**
     * Null when nothing is stored or the stored JSON is unreadable.
     */
    public UserParcelable getUserinfo() {
        try {
            return JsonUtils.fromJson(get(KEY), UserParcelable.class);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
