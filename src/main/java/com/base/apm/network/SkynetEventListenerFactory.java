package com.base.apm.network;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * A new SkynetEventListener for each call, since one listener records one call.
 */
public class SkynetEventListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        return new SkynetEventListener();
    }
}
