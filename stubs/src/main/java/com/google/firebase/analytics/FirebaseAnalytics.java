// Stand-in for Firebase Analytics (firebase-analytics): sends nothing; keeps every logged event in EVENTS
// (event name -> a copy of its parameters, in the order logged) so a run can read it back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public static final List<Map.Entry<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? null : new Bundle(params)));
    }
}
