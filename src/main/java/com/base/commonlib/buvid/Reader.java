/*
 * Finds and decodes a saved PersistEnv from external storage. read tries four places in order and
 * returns the first that decodes: the shared Documents file under the primary name, then under the
 * secondary name, then each related app's per-package files under the primary name, then under the
 * secondary name. The related apps come from a JSON array in AuthApiConfig, capped at five. Every
 * failure is logged or swallowed and becomes null, so callers see only an env or null.
 */
package com.base.commonlib.buvid;

import com.base.commonlib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Reader {
   private static final String TAG = "Reader";

   /**
    * Reads the whole file into memory and hands it to Decoder with the given mode. A missing file,
    * a read error or a decode error is logged and returns null.
    */
   private static PersistEnv doRead(String path, int mode) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      InputStream input = null;
      try {
         File file = new File(path);
         input = new FileInputStream(file);
         return Decoder.decode(toByteArray(input, output), mode);
      } catch (Throwable e) {
         Logger.e(TAG, "Error read from path " + path + " with " + e.getMessage());
         return null;
      } finally {
         try {
            if (input != null) {
               input.close();
            }
            // Closing a ByteArrayOutputStream has no effect, so closing it again after toByteArray
            // is harmless.
            output.close();
         } catch (Throwable e) {
            // ignore
         }
      }
   }

   private static PersistEnv doReadPublic(String path) {
      return doRead(path, 1);
   }

   private static List<String> getRelativeApps() {
      String relativeAppsString = AuthApiConfig.getRelativeAppsString();
      try {
         JSONArray array = new JSONArray(relativeAppsString);
         List<String> apps = new ArrayList<>();
         // Only the first five entries are used. A non-string entry throws ClassCastException, and
         // the catch then returns an empty list, dropping entries already read.
         for (int i = 0; i < Math.min(array.length(), 5); i++) {
            apps.add((String) array.get(i));
         }
         return apps;
      } catch (Throwable e) {
         e.printStackTrace();
         return new ArrayList<>();
      }
   }

   /**
    * The primary name is the second parameter, yet it is tried first at each location.
    */
   public static PersistEnv read(String secondaryName, String primaryName) {
      PersistEnv env = null;
      try {
         env = readCommon(primaryName);
      } catch (Throwable e) {
         // try the next location
      }
      if (env != null) {
         return env;
      }
      try {
         env = readCommon(secondaryName);
      } catch (Throwable e) {
         // try the next location
      }
      if (env != null) {
         return env;
      }
      try {
         env = readRelatives(primaryName);
      } catch (Throwable e) {
         // try the next location
      }
      if (env != null) {
         return env;
      }
      try {
         env = readRelatives(secondaryName);
      } catch (Throwable e) {
         // nothing found
      }
      return env;
   }

   public static PersistEnv readCommon(String fileName) {
      String commonPath = Paths.getExternalCommonPath(fileName);
      PersistEnv env;
      if (commonPath != null) {
         env = doReadPublic(commonPath);
         if (env != null) {
            Logger.v("Read public env from common path " + commonPath);
         }
      } else {
         env = null;
      }
      return env;
   }

   private static PersistEnv readRelatives(String fileName) {
      PersistEnv env = null;
      // For each app, tries the package-root path and then the Documents path. A null path makes
      // new File throw, and doRead turns that into null.
      for (String app : getRelativeApps()) {
         List<String> packagePaths = Paths.getExternalPackagePaths(app, fileName);
         if (packagePaths != null) {
            for (String path : packagePaths) {
               env = doReadPublic(path);
               if (env != null) {
                  Logger.v("Read public env from relatives path " + path + "--" + env.buvid2);
                  return env;
               }
            }
         }
      }
      return env;
   }

   private static byte[] toByteArray(InputStream input, ByteArrayOutputStream output) throws Exception {
      byte[] buffer = new byte[4096];
      while (true) {
         int read = input.read(buffer);
         if (-1 == read) {
            break;
         }
         output.write(buffer, 0, read);
      }
      // Both streams are closed here as well as in doRead's finally; closing them twice is
      // harmless.
      input.close();
      output.close();
      return output.toByteArray();
   }
}
