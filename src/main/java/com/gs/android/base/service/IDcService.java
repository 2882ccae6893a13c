package com.gs.android.base.service;

import android.app.Activity;

/**
 * Data collection as reached through the router path "/dc/service" (see DcService).
 */
public interface IDcService {
    void init(Activity activity);

    void dcStop();
}
