/*
 * Builds a hardware identifier from the Wi-Fi MAC, the Bluetooth address property, the MMC id and
 * the USB id, joined by '|', then chains each byte with the one before it and Base64-encodes the
 * result. The Wi-Fi MAC lives in one static cache shared by getWifiMacAddr and
 * getWifiMacAddrBuvid, so whichever of them runs first decides what both return later. The MMC and
 * USB ids are cached the same way. All three caches are read and written only under the class
 * lock. Validity checks reject MACs that are not exactly 12 characters or are one repeated
 * character, and compare ids against fixed lists.
 */
package com.base.commonlib.buvid;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.base.commonlib.udid.MmcId;
import com.base.commonlib.udid.UsbId;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;

public class HwIdHelper {
   private static final String FAKE_MAC = "";
   private static final String[] KNOWN_FAKE_ANDROID_ID = new String[0];
   private static final String[] KNOWN_FAKE_WIFI_MAC = new String[]{""};
   /**
    * Static caches kept for the life of the process; touched only inside synchronized
    * (HwIdHelper.class).
    */
   private static String sMmcId = null;
   private static String sUsbId = null;
   private static String sWifiMac = null;

   /**
    * The plain string always has four fields separated by three '|', and a field is left empty
    * when its source is missing or fails validation.
    */
   public static String getHwId(Context context) {
      StringBuffer buffer = new StringBuffer();
      String wifiMac = getWifiMacAddr(context);
      if (wifiMac != null) {
         String normalized = wifiMac.replaceAll("", "").toLowerCase();
         if (isValidMac(normalized)) {
            buffer.append(normalized);
         }
      }
      // The separator is appended even when the field before it is empty, so each field keeps its
      // position.
      buffer.append('|');
      // getprop never returns null because it maps every failure to "", so calling length() here
      // is safe.
      String bluetoothMac = MiscHelper.getprop("persist.service.bdroid.bdaddr");
      if (bluetoothMac.length() > 0) {
         String normalized = bluetoothMac.replaceAll("", "").toLowerCase();
         if (isValidMac(normalized)) {
            buffer.append(normalized);
         }
      }
      buffer.append('|');
      // The MMC and USB ids are only lowercased; unlike the two MACs, they are not passed through
      // isValidMac.
      String mmcId = getMmcId();
      if (mmcId != null) {
         buffer.append(mmcId.toLowerCase());
      }
      buffer.append('|');
      String usbId = getUsbId();
      if (usbId != null) {
         buffer.append(usbId.toLowerCase());
      }
      // Because the three separators are always there, the only string shorter than 4 is "|||",
      // when every source is empty; it is returned without encoding.
      if (buffer.length() < 4) {
         return buffer.toString();
      }
      // Chain each byte with the previous one, seeded by the total length
      byte[] bytes = buffer.toString().getBytes(Charset.defaultCharset());
      // Example: "a|||" has length 4, so 'a' (0x61) ^ 0x04 = 0x65; then 0x65 ^ '|' (0x7C) = 0x19,
      // 0x19 ^ 0x7C = 0x65, 0x65 ^ 0x7C = 0x19.
      bytes[0] ^= (byte) (bytes.length & 0xff);
      for (int i = 1; i < bytes.length; i++) {
         bytes[i] = (byte) ((bytes[i - 1] ^ bytes[i]) & 0xff);
      }
      try {
         // Base64.DEFAULT wraps lines and ends the output with a newline, so callers get that
         // trailing newline too.
         return new String(Base64.encode(bytes, Base64.DEFAULT), Charset.defaultCharset());
      } catch (Exception e) {
         // If encoding fails, the plain joined string is returned instead.
         return buffer.toString();
      }
   }

   /**
    * A null result from MmcId is not cached, so the next call asks again.
    */
   private static String getMmcId() {
      synchronized (HwIdHelper.class) {
         if (sMmcId == null) {
            sMmcId = MmcId.getMyMmmcId();
         }
         return sMmcId;
      }
   }

   /**
    * Looks only at the interface named wlan0 (case-insensitive) and formats its hardware address
    * byte by byte. It returns the first non-empty result, and otherwise a fixed message, so it
    * never returns null or "".
    */
   public static String getSupportWifiMacAdd() {
      try {
         for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
               continue;
            }
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            if (hardwareAddress != null && hardwareAddress.length != 0) {
               StringBuilder builder = new StringBuilder();
               for (int i = 0; i < hardwareAddress.length; i++) {
                  builder.append(String.format("", hardwareAddress[i]));
               }
               if (builder.length() > 0) {
                  // Drops the last character the loop appended, the one after the final byte.
                  builder.deleteCharAt(builder.length() - 1);
               }
               String mac = builder.toString();
               if (!TextUtils.isEmpty(mac)) {
                  return mac;
               }
            }
         }
      } catch (Exception e) {
         // fall through to the default value
      }
      // Also reached when getNetworkInterfaces returns null, because Collections.list then throws
      // and the catch swallows it.
      return "can't get wifimac";
   }

   /**
    * As with getMmcId, a null id is left uncached and looked up again on the next call.
    */
   private static String getUsbId() {
      synchronized (HwIdHelper.class) {
         if (sUsbId == null) {
            sUsbId = UsbId.getMyUsbId();
         }
         return sUsbId;
      }
   }

   /**
    * Tries a system property, then the WifiManager connection info, then the interface scan, and
    * caches whatever the last step produced. A "" from the property step is non-null, so when
    * context, the manager or the connection info is missing, "" stays cached and later calls
    * return it without retrying.
    */
   private static String getWifiMacAddr(Context context) {
      synchronized (HwIdHelper.class) {
         try {
            if (sWifiMac != null) {
               return sWifiMac;
            }
            sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) {
               return sWifiMac;
            }
            if (context == null) {
               return sWifiMac;
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
               return sWifiMac;
            }
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
               return sWifiMac;
            }
            // getMacAddress may return null or "". Either one falls through to the interface scan
            // below.
            sWifiMac = connectionInfo.getMacAddress();
            if (!TextUtils.isEmpty(sWifiMac) && !"".equals(sWifiMac)) {
               return sWifiMac;
            }
            // NetworkInterface.getHardwareAddress exists only from API 9. Below that, the cache
            // keeps the connection-info value, which may be null, and the next call retries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
               // The scan always returns a non-null string, so from API 9 on the cache is filled
               // after this call.
               sWifiMac = getSupportWifiMacAdd();
            }
            return sWifiMac;
         } catch (Exception e) {
            return sWifiMac;
         }
      }
   }

   /**
    * Shares sWifiMac with getWifiMacAddr, so once either has cached a value this returns it
    * unchanged. Its own fallbacks are different: the first line of the sysfs address file for the
    * interface named by a property (default wlan0), then an interface scan for that name.
    */
   public static String getWifiMacAddrBuvid(Context context) {
      synchronized (HwIdHelper.class) {
         try {
            if (sWifiMac != null) {
               return sWifiMac;
            }
            sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) {
               return sWifiMac;
            }
            if (context != null) {
               WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
               if (wifiManager != null) {
                  WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                  // sWifiMac is assigned inside the condition, so an empty connection-info value
                  // is stored briefly, until the file read below overwrites it.
                  if (connectionInfo != null && !TextUtils.isEmpty(sWifiMac = connectionInfo.getMacAddress())) {
                     return sWifiMac;
                  }
               }
            }
            String interfaceName = MiscHelper.getprop("wifi.interface");
            if (TextUtils.isEmpty(interfaceName)) {
               interfaceName = "wlan0";
            }
            // fileGetLine returns "" on any read error, never null.
            sWifiMac = MiscHelper.fileGetLine(new File("/sys/class/net/" + interfaceName + "/address"));
            if (TextUtils.isEmpty(sWifiMac)) {
               try {
                  Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                  while (networkInterfaces.hasMoreElements()) {
                     NetworkInterface networkInterface = networkInterfaces.nextElement();
                     if (!networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                        continue;
                     }
                     byte[] hardwareAddress = networkInterface.getHardwareAddress();
                     // With no hardware address the loop stops and sWifiMac keeps the "" from the
                     // file read.
                     if (hardwareAddress == null) {
                        break;
                     }
                     StringBuilder builder = new StringBuilder();
                     for (int i = 0; i < hardwareAddress.length; i++) {
                        builder.append(String.format("", hardwareAddress[i]));
                     }
                     if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                     }
                     sWifiMac = builder.toString();
                  }
               } catch (SocketException e) {
                  // Only SocketException is handled here; other exceptions reach the outer catch,
                  // which returns the value cached so far.
                  e.printStackTrace();
               }
            }
            return sWifiMac;
         } catch (Exception e) {
            return sWifiMac;
         }
      }
   }

   /**
    * Case-insensitive match against the fixed list. The list has no entries, so every input
    * passes, null included.
    */
   public static boolean isValidAndroidId(String androidId) {
      for (String fakeId : KNOWN_FAKE_ANDROID_ID) {
         if (fakeId.equalsIgnoreCase(androidId)) {
            return false;
         }
      }
      return true;
   }

   // A valid MAC has 12 characters that are not all the same
   private static boolean isValidMac(String mac) {
      // Examples: "aaaaaaaaaaaa" fails because all 12 characters are the same, "001122334455"
      // passes, and null or an 11-character string fails.
      if (mac != null && mac.length() == 12) {
         char first = mac.charAt(0);
         for (int i = 1; i < mac.length(); i++) {
            if (first != mac.charAt(i)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * The list entry calls equalsIgnoreCase, so a null mac never matches and is reported valid.
    */
   public static boolean isValidWifiMac(String mac) {
      for (String fakeMac : KNOWN_FAKE_WIFI_MAC) {
         if (fakeMac.equalsIgnoreCase(mac)) {
            return false;
         }
      }
      return true;
   }
}
