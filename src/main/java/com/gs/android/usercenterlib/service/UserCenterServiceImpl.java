package com.gs.android.usercenterlib.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.service.IUserCenterService;

public class UserCenterServiceImpl implements IUserCenterService {


    /**
     * No setup is needed; this does nothing.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void syncUserType(String accessKey, Activity activity, boolean isTourist, boolean sdcard) {
        // A null or empty access key skips the sync entirely, so the helper never receives one.
        if (TextUtils.isEmpty(accessKey)) {
            return;
        }
        SyncUserTypeHelper.INSTANCE.syncUserType(accessKey, activity, isTourist, sdcard);
    }

}
