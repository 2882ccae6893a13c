package com.gs.android.dc.domain.interfaces;

import android.app.Activity;

/**
 * Activity lifecycle events that drive data collection.
 */
public interface ILifeCycle {
    void appDestroy(Activity activity);

    void appOffline(Activity activity);

    void appOnline(Activity activity);
}
