// Stand-in for the AppsFlyer SDK (af-android-sdk): sends nothing; keeps what it is given so a run can read it back:
// SETTINGS (devKey, customerUserId, started) and EVENTS (event name -> event values, in the order logged).
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final Map<String, String> SETTINGS = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<Map.Entry<String, Map<String, Object>>> EVENTS =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String customerUserId) {
        SETTINGS.put("customerUserId", customerUserId);
    }

    /** The conversion listener is not called by the stand-in. */
    public AppsFlyerLib init(String devKey, Object conversionDataListener, Context context) {
        SETTINGS.put("devKey", devKey);
        return this;
    }

    public void start(Context context) {
        SETTINGS.put("started", "true");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(eventName,
                eventValues == null ? null : new HashMap<>(eventValues)));
    }
}
