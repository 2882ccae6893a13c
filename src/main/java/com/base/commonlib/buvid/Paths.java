/*
 * Builds file paths on external storage: one shared path directly in the public Documents
 * directory, and two per-package paths, under the storage root at the package name and under
 * Documents at the package name's hash code. Every path builder creates the target directory as a
 * side effect. They return null when storage is not mounted, the directory cannot be made, or an
 * exception occurs.
 */
package com.base.commonlib.buvid;

import android.os.Build;
import android.os.Environment;

import com.base.commonlib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class Paths {
   private static final String TAG = "Paths.fileutils";

   private static boolean checkExternalStorage() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }

   /**
    * A false return from File.delete is not reported; only thrown exceptions are logged, one per
    * path.
    */
   public static void deleteExternalFilePaths(List<String> paths) {
      if (paths == null) {
         return;
      }
      for (String path : paths) {
         try {
            new File(path).delete();
         } catch (Exception e) {
            Logger.e(TAG, "Error delete path " + path + " with " + e.getMessage());
         }
      }
   }

   public static boolean filePathExist(String path) {
      try {
         return new File(path).exists();
      } catch (Exception e) {
         return false;
      }
   }

   private static String getDocumentsPath(String packageName, String fileName) {
      // The directory name is the decimal String.hashCode of the package name, and it can be
      // negative, for example "-123".
      return getFilePathInDir(new File(getDocumentsRootFile(), String.valueOf(packageName.hashCode())), fileName);
   }

   private static File getDocumentsRootFile() {
      // Environment.DIRECTORY_DOCUMENTS exists only from API 19; older devices get a Documents
      // folder under the storage root built by hand.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
      }
      return new File(Environment.getExternalStorageDirectory() + "/Documents");
   }

   public static String getExternalCommonPath(String fileName) {
      try {
         if (!checkExternalStorage()) {
            return null;
         }
         return getFilePathInDir(getDocumentsRootFile(), fileName);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * The order is fixed: the package-root path first, then the Documents path. Either element may
    * be null if its directory could not be created, and callers read them in this order.
    */
   public static List<String> getExternalPackagePaths(String packageName, String fileName) {
      try {
         if (!checkExternalStorage()) {
            return null;
         }
         List<String> paths = new ArrayList<>();
         paths.add(getPackagePath(packageName, fileName));
         paths.add(getDocumentsPath(packageName, fileName));
         return paths;
      } catch (Exception e) {
         return null;
      }
   }

   private static String getFilePathInDir(File dir, String fileName) {
      if (dir == null) {
         return null;
      }
      // mkdirs runs whenever the directory is missing, so merely asking for a path can create
      // folders on shared storage.
      if (!dir.exists() && !dir.mkdirs()) {
         return null;
      }
      return dir.getAbsolutePath() + File.separator + fileName;
   }

   private static String getPackagePath(String packageName, String fileName) {
      return getFilePathInDir(new File(Environment.getExternalStorageDirectory() + File.separator + packageName), fileName);
   }
}
