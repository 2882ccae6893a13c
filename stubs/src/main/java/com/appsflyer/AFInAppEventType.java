// Stand-in for the AppsFlyer SDK (af-android-sdk): the in-app event names the SDK logs.
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
