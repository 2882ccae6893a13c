package com.base.commonlib.buvid;

import android.text.TextUtils;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class Decoder {
   /**
    * A stored env is the JSON text {"curBuvid", "oldBuvid", "buvid2"}, the same keys that SPUtils
    * keeps. A public copy (mode 1) holds the same text. Returns null when no value is present.
    */
   public static PersistEnv decode(byte[] data, int mode) throws Exception {
      JSONObject object = new JSONObject(new String(data, Charset.forName("UTF-8")));
      PersistEnv env = new PersistEnv();
      env.curBuvid = object.optString("curBuvid");
      env.oldBuvid = object.optString("oldBuvid");
      env.buvid2 = object.optString("buvid2");
      if (TextUtils.isEmpty(env.curBuvid) && TextUtils.isEmpty(env.oldBuvid) && TextUtils.isEmpty(env.buvid2)) {
         return null;
      }
      return env;
   }
}
