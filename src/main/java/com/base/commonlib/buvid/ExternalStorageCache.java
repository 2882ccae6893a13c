package com.base.commonlib.buvid;

import android.text.TextUtils;

/**
 * The buvid copy kept on shared storage, read through Reader.
 */
public class ExternalStorageCache {
   private static final String PRIMARY_NAME = ".gs_buvid";
   private static final String SECONDARY_NAME = ".gs_buvid_bak";

   /**
    * Returns buvid2 of the first copy found, else its curBuvid, or null when there is no copy.
    */
   public static String getBuvid() {
      PersistEnv env = Reader.read(SECONDARY_NAME, PRIMARY_NAME);
      if (env == null) {
         return null;
      }
      return TextUtils.isEmpty(env.buvid2) ? env.curBuvid : env.buvid2;
   }
}
