// Stand-in for the Facebook SDK (facebook-core): keeps the application id it is given. No network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
    }
}
