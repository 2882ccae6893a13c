/*
 * Wraps one private SharedPreferences file with type-dispatched get and put, and stores the buvid
 * there as JSON holding curBuvid and oldBuvid. getBuvid falls back to ExternalStorageCache and
 * then BuvidV2Helper when nothing is stored. putBuvid moves the previous current id into oldBuvid
 * before saving the new one. Every write goes through SharedPreferencesCompat, which uses apply()
 * when reflection finds it and commit() otherwise.
 */
package com.base.commonlib.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class SPUtils {
   private static final String FILE_NAME = "config_data";
   public static final String PREFS_KEY_BUVID = "buvid";

   public static void clear(Context context) {
      SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
      editor.clear();
      SharedPreferencesCompat.apply(editor);
   }

   public static boolean contains(Context context, String key) {
      return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
   }

   /**
    * The runtime type of defaultValue picks the accessor; a null or unsupported default returns
    * null. A stored value of a different type makes SharedPreferences throw ClassCastException.
    */
   public static Object get(Context context, String key, Object defaultValue) {
      SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
      if (defaultValue instanceof String) {
         return preferences.getString(key, (String) defaultValue);
      } else if (defaultValue instanceof Integer) {
         return preferences.getInt(key, (Integer) defaultValue);
      } else if (defaultValue instanceof Boolean) {
         return preferences.getBoolean(key, (Boolean) defaultValue);
      } else if (defaultValue instanceof Float) {
         return preferences.getFloat(key, (Float) defaultValue);
      } else {
         return defaultValue instanceof Long ? preferences.getLong(key, (Long) defaultValue) : null;
      }
   }

   public static Map<String, ?> getAll(Context context) {
      return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll();
   }

   public static PersistEnv getBuvid(Context context) {
      PersistEnv env = new PersistEnv();
      try {
         String stored = (String) get(context, PREFS_KEY_BUVID, "");
         // With nothing stored, ExternalStorageCache wins, then BuvidV2Helper, and either value
         // becomes both current and old. If both are empty, new JSONObject("") below throws and an
         // empty env is returned.
         if (TextUtils.isEmpty(stored)) {
            String buvid = ExternalStorageCache.getBuvid();
            if (!TextUtils.isEmpty(buvid)) {
               env = new PersistEnv();
               env.curBuvid = buvid;
               env.oldBuvid = buvid;
               return env;
            }
            stored = BuvidV2Helper.getInstance().getBuvidV2(context);
            if (!TextUtils.isEmpty(stored)) {
               env = new PersistEnv();
               env.curBuvid = stored;
               env.oldBuvid = stored;
               return env;
            }
         }
         // A stored string that is not valid JSON also ends in the catch. Missing keys become ""
         // through optString.
         JSONObject object = new JSONObject(stored);
         env.curBuvid = object.optString("curBuvid");
         env.oldBuvid = object.optString("oldBuvid");
      } catch (Throwable e) {
         // no usable stored value
      }
      return env;
   }

   /**
    * A null env, or a failure while building the JSON, yields "", which putBuvid treats as nothing
    * to save.
    */
   private static String getPersistEnv(PersistEnv env) {
      try {
         JSONObject object = new JSONObject();
         if (env != null) {
            object.put("oldBuvid", env.oldBuvid);
            object.put("curBuvid", env.curBuvid);
            return object.toString();
         }
      } catch (Throwable e) {
         // fall through to the empty result
      }
      return "";
   }

   /**
    * Unlisted types are saved through toString, so a null value throws a NullPointerException
    * here.
    */
   public static void put(Context context, String key, Object value) {
      SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
      if (value instanceof String) {
         editor.putString(key, (String) value);
      } else if (value instanceof Integer) {
         editor.putInt(key, (Integer) value);
      } else if (value instanceof Boolean) {
         editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Float) {
         editor.putFloat(key, (Float) value);
      } else if (value instanceof Long) {
         editor.putLong(key, (Long) value);
      } else {
         editor.putString(key, value.toString());
      }

      SharedPreferencesCompat.apply(editor);
   }

   public static void putBuvid(Context context, String oldBuvid) {
      try {
         PersistEnv env = new PersistEnv();
         String stored = (String) get(context, PREFS_KEY_BUVID, "");
         // The stored JSON is decoded with mode 0 only to recover the previous current id; any
         // decode failure drops into the outer catch and nothing is saved.
         PersistEnv previous = TextUtils.isEmpty(stored) ? null : Decoder.decode(stored.getBytes("UTF-8"), 0);
         if (previous != null) {
            // Example: with "A" stored as current, putBuvid(ctx, "B") saves oldBuvid "A" and
            // curBuvid "B". With nothing usable stored, both become "B".
            if (!TextUtils.isEmpty(previous.curBuvid)) {
               env.oldBuvid = previous.curBuvid;
            } else {
               env.oldBuvid = oldBuvid;
            }
         } else {
            env.oldBuvid = oldBuvid;
         }

         // The parameter always becomes the new current id, whatever was stored before.
         env.curBuvid = oldBuvid;
         String persistEnv = getPersistEnv(env);
         if (!TextUtils.isEmpty(persistEnv)) {
            put(context, PREFS_KEY_BUVID, persistEnv);
         }
      } catch (Throwable e) {
         // ignore
      }
   }

   public static void remove(Context context, String key) {
      SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
      editor.remove(key);
      SharedPreferencesCompat.apply(editor);
   }

   private static class SharedPreferencesCompat {
      /**
       * Looked up once, when the nested class is initialised, and reused for every write.
       */
      private static final Method sApplyMethod = findApplyMethod();

      // Uses apply() when available, otherwise commit()
      static void apply(SharedPreferences.Editor editor) {
         try {
            if (sApplyMethod != null) {
               // If invoking apply fails, control drops through to commit, so the write still
               // happens.
               sApplyMethod.invoke(editor);
               return;
            }
         } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            // fall back to commit
         }

         // commit writes synchronously on the calling thread, unlike apply.
         editor.commit();
      }

      private static Method findApplyMethod() {
         try {
            return SharedPreferences.Editor.class.getMethod("apply");
         } catch (NoSuchMethodException e) {
            return null;
         }
      }
   }
}
