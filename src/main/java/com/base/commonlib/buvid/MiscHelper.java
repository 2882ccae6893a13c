/*
 * Small helpers: read the first line of a file, read Android system properties through reflection
 * on the hidden SystemProperties class, test whether a property is set, check the current process
 * name, and take the max or min over mixed arguments. fileGetLine and getprop turn every failure
 * into "" instead of null, so callers can call length() or trim on the result without a null
 * check.
 */
package com.base.commonlib.buvid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class MiscHelper {
   /**
    * Returns the first line trimmed, or "" for an empty file, a missing file or any other
    * IOException.
    */
   public static String fileGetLine(File file) {
      BufferedReader reader = null;
      InputStream stream = null;
      try {
         stream = new FileInputStream(file.getAbsolutePath());
         reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()));
         String line = reader.readLine();
         if (line == null) {
            return "";
         }
         return line.trim();
      } catch (IOException e) {
         return "";
      } finally {
         // Closing the reader also closes the underlying stream; the second close on the stream
         // below has no further effect.
         if (reader != null) {
            try {
               reader.close();
            } catch (IOException e) {
               // ignore
            }
         }
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               // ignore
            }
         }
      }
   }

   public static String getprop(String key) {
      try {
         // SystemProperties.get is static, so it is invoked with a null receiver. Any reflection
         // or access failure yields "".
         String value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
         if (value == null) {
            return "";
         }
         return value.trim();
      } catch (Exception e) {
         return "";
      }
   }

   public static boolean isCyanogenMod() {
      // True only when the property exists and is not blank after trimming.
      return getprop("ro.cm.version").length() > 0;
   }

   public static boolean isMIUI() {
      return getprop("").length() > 0;
   }

   // Reads the current process name; a ':' in it marks a separate process
   public static boolean isMeService() {
      int pid = android.os.Process.myPid();
      StringBuffer buffer = new StringBuffer();
      InputStream stream = null;
      try {
         // The cmdline file holds the process name followed by NUL bytes; each byte is appended as
         // a char, so bytes above 0x7F come out as Latin-1 characters.
         stream = new FileInputStream("/proc/" + pid + "/cmdline");
         while (true) {
            int read = stream.read();
            if (read < 0) {
               break;
            }
            buffer.append((char) read);
         }
      } catch (Exception e) {
         // use whatever was read so far
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
               // ignore
            }
         }
      }
      // If the file could not be opened, the buffer is empty and the result is false; a partial
      // read is still searched.
      return buffer.indexOf(":", 0) != -1;
   }

   /**
    * Arguments that are not Integer are skipped. Example: max(3, "x", 7) returns 7; with no
    * Integer arguments it returns Integer.MIN_VALUE.
    */
   public static int max(Object... values) {
      int result = Integer.MIN_VALUE;
      for (int i = 0; i < values.length; i++) {
         if (values[i] instanceof Integer) {
            Integer value = (Integer) values[i];
            if (value > result) {
               result = value;
            }
         }
      }
      return result;
   }

   /**
    * Same rules as max; with no Integer arguments the result is Integer.MAX_VALUE.
    */
   public static int min(Object... values) {
      int result = Integer.MAX_VALUE;
      for (int i = 0; i < values.length; i++) {
         if (values[i] instanceof Integer) {
            Integer value = (Integer) values[i];
            if (value < result) {
               result = value;
            }
         }
      }
      return result;
   }
}
