/*
 * Keeps one flag in the login store under should_show_tourist_upgrade. shouldShowTouristUpgrade is
 * true only for "1", so "0", an absent value or an empty read all give false.
 */
package com.gs.android.base.model;

import android.content.Context;

public class TouristLoginModel extends Model {
    public static final String ACTION = "login";
    public static final String KEY = "should_show_tourist_upgrade";

    public TouristLoginModel(Context context) {
        super(context, ACTION, false);
    }

    public void setHasShowSecondLogin() {
        put(KEY, "0");
    }

    public void setTouristFirstLogin() {
        put(KEY, "1");
    }

    public boolean shouldShowTouristUpgrade() {
        return "1".equals(get(KEY));
    }



}
