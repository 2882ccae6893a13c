// Stand-in for the AppsFlyer SDK (af-android-sdk): the event value keys the SDK logs.
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
