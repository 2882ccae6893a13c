package com.base.commonlib.buvid;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Derives a buvid from the first usable device id: wifi MAC, then IMEI, then Android id.
 */
public class BuvidV2Helper {
   private static volatile BuvidV2Helper instance;
   private String buvidV2;

   private BuvidV2Helper() {
   }

   public static BuvidV2Helper getInstance() {
      if (instance == null) {
         synchronized (BuvidV2Helper.class) {
            if (instance == null) {
               instance = new BuvidV2Helper();
            }
         }
      }
      return instance;
   }

   /**
    * The MD5 of the chosen id in upper-case hex, or "" when the device gives none.
    */
   public synchronized String getBuvidV2(Context context) {
      if (!TextUtils.isEmpty(buvidV2)) {
         return buvidV2;
      }
      String id = HwIdHelper.getWifiMacAddrBuvid(context);
      if (TextUtils.isEmpty(id) || !HwIdHelper.isValidWifiMac(id)) {
         id = PhoneIdHelper.getImei(context);
      }
      if (TextUtils.isEmpty(id)) {
         id = PhoneIdHelper.getAndroidId(context);
         if (!HwIdHelper.isValidAndroidId(id)) {
            id = null;
         }
      }
      if (TextUtils.isEmpty(id)) {
         return "";
      }
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(Charset.forName("UTF-8")));
         StringBuilder builder = new StringBuilder();
         for (byte b : digest) {
            builder.append(String.format("%02X", b & 0xff));
         }
         buvidV2 = builder.toString();
      } catch (Exception e) {
         return "";
      }
      return buvidV2;
   }
}
