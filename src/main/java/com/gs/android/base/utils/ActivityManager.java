/*
 * Keeps one shared list of open screens; every method locks the singleton, so adds, removes and
 * the close-all loop never interleave between threads.
 */
package com.gs.android.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open screens, added and removed by BaseActivity, so they can be closed together.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivity() {
        // Loops over a copy, so a change to the list during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared right away; each screen's later removeActivity then finds nothing to remove.
        activities.clear();
    }
}
