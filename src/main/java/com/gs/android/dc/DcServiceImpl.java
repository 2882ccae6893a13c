package com.gs.android.dc;

import android.app.Activity;

import com.gs.android.base.service.IDcService;
import com.gs.android.dc.api.API;

/**
 * The router's "/dc/service". Data collection itself starts on login (DataCollect.dCInit).
 */
public class DcServiceImpl implements IDcService {

    /**
     * Applies the cached network config (timeouts) and asks for a fresh one.
     */
    @Override
    public void init(Activity activity) {
        API.getInstance().getCDNData(activity);
    }

    /**
     * Called on logout, account switch and an invalid account: heartbeats stop until the next
     * login runs dCInit again.
     */
    @Override
    public void dcStop() {
        DataCollect.getInstance().dcCancel();
    }
}
