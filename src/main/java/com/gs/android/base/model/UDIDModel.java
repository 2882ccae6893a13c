/*
 * Persists a device identifier in two places and keeps them in step: a private SharedPreferences
 * file named device_info, and a file at GS/udid under external storage. Reads prefer the external
 * file, and whichever source gives a non-empty value is copied to the other. The external file is
 * skipped on Android 11 (API R) and later, when the needed storage permission is not granted, or
 * when storage is not mounted. In those cases only the preferences copy is used.
 */
package com.gs.android.base.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.gs.android.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

public class UDIDModel {
    public static final String UDID = "udid";
    private static final String TAG = "UDID";
    private final SharedPreferences sharedPreferences;
    private final Context mContext;
    /**
     * Resolved once, when the object is built, from the primary external storage directory.
     */
    private final String sdCachedPath = Environment.getExternalStorageDirectory() + "/GS/udid";

    public UDIDModel(Context context) {
        this.mContext = context;
        sharedPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    private String getFromSDCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        }
        // Passing this process's own pid and uid makes the check report the app's own grant state.
        int permission = mContext.checkPermission("android.permission.READ_EXTERNAL_STORAGE", Process.myPid(), Process.myUid());
        if (permission != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG, "getFromSDCard_no_read_sdcard_permission,return null");
            return null;
        }
        String udid = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(sdCachedPath);
            if (file.exists()) {
                try {
                    FileInputStream stream = new FileInputStream(file);
                    byte[] buffer;
                    try {
                        // Sizes the buffer from available() and reads once, treating the whole
                        // file as the identifier. An empty file gives an empty string, which
                        // getCachedUDID treats as absent.
                        buffer = new byte[stream.available()];
                        stream.read(buffer);
                    } finally {
                        stream.close();
                    }
                    // Any I/O error is printed and leaves udid null, so getCachedUDID falls back
                    // to preferences.
                    udid = new String(buffer, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return udid;
    }

    private void saveUDIDToSP(String udid) {
        //save to sp
        sharedPreferences
                .edit()
                .putString(UDID, udid)
                .apply();
        LogUtils.d(TAG, "save_udid_to_sp_succeed");
    }

    private void saveUdidToSdCard(String udid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        int permission = mContext.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", Process.myPid(), Process.myUid());
        if (permission != PackageManager.PERMISSION_GRANTED) {
            LogUtils.d(TAG, "saveUDID_no_write_sdcard_permission");
            return;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(sdCachedPath);
            // FileOutputStream does not create missing parent directories, so the GS directory is
            // made first.
            if (!file.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
            }
            try {
                // Opening the stream truncates any earlier content, so the file holds only the
                // latest identifier.
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(udid.getBytes(Charset.forName("UTF-8")));
                } finally {
                    stream.close();
                }
                LogUtils.d(TAG, "save_udid_to_sdcard_succeed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 优先从 sd 卡读,如果读不到从 sp 中读,如果读到了就覆盖写入
     *
     * @return 缓存的 udid
     */
    public String getCachedUDID() {
        // For example, if the file is missing but preferences hold "abc", then "abc" is returned
        // and written to the file. If both are empty, "" is returned and nothing is written.
        String udid_sdcard = getFromSDCard();
        LogUtils.d(TAG, "read_from_sdcard_udid:" + udid_sdcard);
        String udid;
        if (TextUtils.isEmpty(udid_sdcard)) {
            udid = sharedPreferences.getString(UDID, "");
            LogUtils.d(TAG, "read_from_sp_udid:" + udid);
            if (!TextUtils.isEmpty(udid)) {
                saveUdidToSdCard(udid);
            }
        } else {
            udid = udid_sdcard;
            saveUDIDToSP(udid);
        }
        return udid;
    }

    /**
     * Writes to preferences first and then to the external file. The file step is skipped under
     * the same conditions that skip reads.
     */
    public void saveUdid(String udid) {
        saveUDIDToSP(udid);
        saveUdidToSdCard(udid);
    }
}
