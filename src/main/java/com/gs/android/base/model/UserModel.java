/*
 * Process-wide singleton over the login store. It keeps the current User as JSON under the key
 * "user" and caches the parsed object in a static field. getInstance builds the instance lazily
 * with double-checked locking, using GameModel's application context, so that context must be set
 * before the first call. Reads, saves and clears are synchronized on the instance.
 */
package com.gs.android.base.model;

import android.content.Context;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.JsonUtils;

public class UserModel extends Model {
    public static final String ACTION = "login";
    public static final String KEY = "user";
    private volatile static UserModel userModel = null;
    private static volatile User currentUser = null;

    private UserModel(Context context) {
        super(context, ACTION, false);
    }

    public static UserModel getInstance() {
        if (userModel == null) {
            synchronized (UserModel.class) {
                if (userModel == null) {
                    userModel = new UserModel(GameModel.getApplicationContext());
                }
            }
        }
        return userModel;
    }

    public synchronized void clearUser() {
        currentUser = null;
        put(KEY, null);
    }

    public synchronized User getUser() {
        // Returns the cached object when there is one; otherwise it parses the stored JSON. Any
        // exception from parsing is swallowed, so unreadable data yields null.
        if (currentUser != null) return currentUser;
        try {
            String json = get(KEY);
            currentUser = JsonUtils.fromJson(json, User.class);
        } catch (Throwable ignored) {
            // unreadable stored user is treated as no user
        }
        return currentUser;
    }

    public synchronized void saveUser(User user) {
        // The cached copy is dropped before validation, so even a rejected user makes the next
        // getUser reread storage, where the previously saved user remains.
        currentUser = null;
        if (user == null) return;
        if (user.getUid() == null) return;
        if (user.getAccessKey() == null) return;
        put(KEY, JsonUtils.toJson(user));
    }

}
