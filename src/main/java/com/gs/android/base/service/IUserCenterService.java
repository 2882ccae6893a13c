package com.gs.android.base.service;

import android.app.Activity;
import android.content.Context;

/**
 * User center as reached through the router path "/userCenter/userCenterService" (see UserCenterService).
 */
public interface IUserCenterService {
    void init(Context context);

    void syncUserType(String accessKey, Activity activity, boolean isTourist, boolean sdcard);
}
