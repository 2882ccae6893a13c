/*
 * Reads the ANDROID_ID setting and the telephony device id and caches them in statics. A cached
 * value is reused only when it is non-empty, so an empty result is stored but looked up again on
 * the next call.
 */
package com.base.commonlib.buvid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneIdHelper {
   private static String ANDROID_ID;
   private static String IMEI;
   private static final String IMEI_NA = "000000000000000";
   private static final String MEID_NA = "00000000000000";

   public static String getAndroidId(Context context) {
      if (!TextUtils.isEmpty(ANDROID_ID)) {
         return ANDROID_ID;
      }
      String androidId = "";
      try {
         // Any Throwable, including a SecurityException or a null context, leaves the id as "".
         androidId = Settings.System.getString(context.getContentResolver(), "android_id");
      } catch (Throwable e) {
         // keep the empty value
      }
      ANDROID_ID = androidId;
      return androidId;
   }

   public static String getImei(Context context) {
      if (!TextUtils.isEmpty(IMEI)) {
         return IMEI;
      }
      String deviceId;
      try {
         TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
         } else {
            deviceId = "";
         }
      } catch (Throwable e) {
         deviceId = "";
      }
      String imei = "";
      // A null or empty device id is kept as it is, and either of the two placeholder constants is
      // replaced by "". A null from getDeviceId therefore comes back as null.
      if (TextUtils.isEmpty(deviceId) || isValid(deviceId)) {
         imei = deviceId;
      }
      IMEI = imei;
      return imei;
   }

   public static boolean isValid(String deviceId) {
      return !IMEI_NA.equals(deviceId) && !MEID_NA.equals(deviceId);
   }
}
