/*
 * Stores a guest login token in two places. One is the app's own storage through SimpleDataModel;
 * the other is a copy on shared storage, written only when GameModel.sdkConfig turns tourist
 * saving on. Reads try the app copy first and fall back to shared storage only when it is empty.
 * Saves write both copies, and deletes clear both, with the shared-storage delete running whatever
 * the switch says. All shared-storage work runs as CacheThreadPoolManager tasks. On API 30 and
 * above it uses a MediaStore entry whose generated name is recorded in GameSpUtils under
 * KEY_MEDIA_FILE_NAME; below that it uses a fixed tourist_<gameId>.data file in the public
 * Downloads folder.
 */
package com.gs.android.base.bussnessUtils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.GameSpUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.MediaStoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理游客模式的 token 缓存
 */

public class TouristUtils {

    private String TAG = getClass().getSimpleName();

    /**
     * The GameSpUtils key that holds the name of the last MediaStore file written, so that later
     * reads and deletes on API 30 and above can find it.
     */
    public static final String KEY_MEDIA_FILE_NAME = "media_file_name";

    /**
     * 根据 gameId 从设备存储中获取游客 token
     */
    public void getCachedTouristAccessKey(final Context context, final String gameId, final TouristRecoverListener touristRecoverListener) {
        // An empty app copy counts as missing. The listener is called on the caller's thread when
        // the app copy exists or the switch is off; otherwise it is called later from a pool
        // thread.
        String touristAccessKey = getAccessKeyFromSP(context);
        if (!TextUtils.isEmpty(touristAccessKey)) {
            LogUtils.d(TAG, "get_sp_tourist_access_key_success");
            touristRecoverListener.onRecoverFinish(touristAccessKey);
        } else {
            LogUtils.d(TAG, "get_sp_tourist_access_key_failed");
            // A null sdkConfig counts as the switch being off, so the listener gets null at once.
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigTouristSaveSwitch()) {
                getAccessKeyFromSDCard(context, gameId, touristRecoverListener);
            } else {
                touristRecoverListener.onRecoverFinish(null);
            }
        }
    }

    /**
     * 根据 gameId 保存游客 token 到设备存储中
     */
    public void saveTouristAccessKey(final Context context, final String gameId, final String accessToken) {
        // The app copy is written at once and without condition; the shared copy is queued on the
        // pool, and only when the switch is on.
        saveAccessKeyToSP(context, accessToken);
        if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigTouristSaveSwitch()) {
            saveAccessKeyToSDCard(context, gameId, accessToken);
        }
    }

    /**
     * 根据 gameId 从设备存储中删除游客 token
     */
    public void deleteCachedTouristAccessKey(final Context context, final String gameId) {
        // Unlike saving, the shared-storage delete does not check the config switch.
        deleteAccessKeyFromSP(context);
        deleteTouristFromSDCard(context, gameId);
    }

    /**
     * 从 SP 获取当前游客 token
     */
    private String getAccessKeyFromSP(Context context) {
        // A new SimpleDataModel is built on each call, so this class caches nothing itself.
        return new SimpleDataModel(context).getTouristToken();
    }

    /**
     * 从 SDCard 获取当前游客 token
     */
    private void getAccessKeyFromSDCard(final Context context, final String gameId, final TouristRecoverListener touristRecoverListener) { // 从外部存储读取数据放到子线程处理
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            public void run() {
                // With no listener there is nowhere to report a result, so the task reads nothing.
                if (touristRecoverListener == null) {
                    return;
                }
                // 如果系统 sdk versionCode 大于等于 30,使用 mediaStore 方式存储
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The file name recorded by the last successful save is used; gameId plays no
                    // part in the lookup on this path.
                    String readFileName = GameSpUtils.getInstance().getString(KEY_MEDIA_FILE_NAME);
                    String accessToken  = MediaStoreUtils.readDataFromMediaStore(SDKLoader.applicationContext, readFileName);
                    touristRecoverListener.onRecoverFinish(accessToken);
                } else {
                    // 低版本从 Download 目录的文件读取
                    if (context.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.d(TAG, "read_sd_access_key_no_read_sdcard_permission");
                        touristRecoverListener.onRecoverFinish(null);
                        return;
                    }
                    // A missing read permission, unmounted media or a missing file each report
                    // null to the listener.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        LogUtils.d(TAG, "read_sd_access_key_media_unmounted");
                        touristRecoverListener.onRecoverFinish(null);
                        return;
                    }
                    String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath();
                    // Example: gameId 1001 gives Download/tourist_1001.data, the same path the
                    // pre-30 save writes.
                    String fileName = "tourist_" + gameId + ".data";

                    File file = new File(folder, fileName);
                    if (!file.exists()) {
                        LogUtils.d(TAG, "sd_access_key_file_not_exists");
                        touristRecoverListener.onRecoverFinish(null);
                        return;
                    }
                    try {
                        InputStream       in   = new FileInputStream(file);
                        BufferedReader    bin  = new BufferedReader(new InputStreamReader(in));
                        String            line;
                        try {
                            // Only the first line is read; the save writes the token with no
                            // newline, and an empty file makes readLine return null.
                            line = bin.readLine();
                        } finally {
                            // Closing the BufferedReader also closes the InputStreamReader and
                            // FileInputStream beneath it.
                            bin.close();
                        }
                        LogUtils.d(TAG, "read_sd_tourist_access_key_success");
                        touristRecoverListener.onRecoverFinish(line);
                    } catch (Exception e) {
                        LogUtils.d(TAG, "read_sd_tourist_access_key_failed");
                        touristRecoverListener.onRecoverFinish(null);
                    }
                }
            }
        });
    }

    /**
     * 保存游客 Token 到 SP 中
     */
    private void saveAccessKeyToSP(final Context context, final String accessKey) {
        // This runs on the calling thread, so the app copy is in place before saveTouristAccessKey
        // returns.
        SimpleDataModel dataModel = new SimpleDataModel(context);
        dataModel.putTouristToken(accessKey);
        LogUtils.d(TAG, "save_sp_tourist_access_key_success");
    }

    /**
     * 保存游客 Token 到 SDCard 中
     */
    private void saveAccessKeyToSDCard(final Context context, final String gameId, final String accessKey) {
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // An empty token skips shared storage entirely, although saveTouristAccessKey has
                // already written it to the app copy.
                if(TextUtils.isEmpty(accessKey)){
                    return;
                }
                // 如果系统 sdk versionCode 大于等于 30,使用 mediaStore 方式存储
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 先删除上一次写入的记录文件
                    String deleteFileName = GameSpUtils.getInstance().getString(KEY_MEDIA_FILE_NAME);
                    // The previous MediaStore file is removed first, so a successful save leaves
                    // only the newest token file behind.
                    MediaStoreUtils.deleteDataFromMediaStore(SDKLoader.applicationContext, deleteFileName);
                    // 保存数据生成一个唯一文件名
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                    // Example: gameId 1001 gives Guest_1001_<yyyy-MM-dd HH_mm_ss>.sea. The time
                    // part has underscores rather than colons, and it separates saves made in
                    // different seconds.
                    String fileName = "Guest_"+gameId + "_" + sdf.format(new Date()) + ".sea";
                    // 保存文件，并记录下文件名
                    if (MediaStoreUtils.saveDataToMediaStore(SDKLoader.applicationContext, fileName, accessKey)) {
                        // Recording the name is what lets later reads and deletes find this file.
                        GameSpUtils.getInstance().putString(KEY_MEDIA_FILE_NAME, fileName);
                    } else {
                        // The old name is dropped on failure because its file was already deleted
                        // above, so reads no longer point at it.
                        GameSpUtils.getInstance().remove(KEY_MEDIA_FILE_NAME);
                    }
                } else {
                    // 低版本写入 Download 目录的文件
                    if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.d(TAG, "save_sd_access_key_sdcard_permission");
                        return;
                    }
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        LogUtils.d(TAG, "save_sd_access_key_media_unmounted");
                        return;
                    }
                    String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath();
                    // This is the same fixed name the reader uses, and FileOutputStream truncates
                    // the file, so each save replaces the previous token for this gameId.
                    String fileName = "tourist_" + gameId + ".data";
                    File file = new File(folder, fileName);

                    try {
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            // getBytes uses the platform default charset, which on Android is
                            // UTF-8, and the reader's InputStreamReader decodes with the same
                            // default.
                            fout.write(accessKey.getBytes());
                        } finally {
                            fout.close();
                        }
                        LogUtils.d(TAG, "save_sd_tourist_access_key_success");
                    } catch (Exception e) {
                        LogUtils.d(TAG, "save_sd_tourist_access_key_failed");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 从 SP 中删除游客 Token
     */
    private void deleteAccessKeyFromSP(Context context) {
        SimpleDataModel dataModel = new SimpleDataModel(context);
        // An empty string is stored rather than the entry being removed; getCachedTouristAccessKey
        // treats empty as missing.
        dataModel.putTouristToken("");
        LogUtils.d(TAG, "delete_sp_tourist_access_key_success");
    }
    /**
     * Runs on the pool. On API 30 and above it deletes the recorded MediaStore file and forgets
     * its name; below that it deletes the Downloads file for gameId, provided write permission is
     * granted and the media is mounted.
     */
    private void deleteTouristFromSDCard(final Context context, final String gameId) { // 从外部存储删除数据放到子线程处理
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    String deleteFileName = GameSpUtils.getInstance().getString(KEY_MEDIA_FILE_NAME);
                    MediaStoreUtils.deleteDataFromMediaStore(SDKLoader.applicationContext, deleteFileName);
                    GameSpUtils.getInstance().remove(KEY_MEDIA_FILE_NAME);
                } else {
                    // 低版本删除 Download 目录的文件
                    if (context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                        LogUtils.d(TAG, "delete_sd_access_key_sdcard_permission");
                        return;
                    }
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        LogUtils.d(TAG, "delete_sd_access_key_media_unmounted");
                        return;
                    }
                    String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath();
                    String fileName = "tourist_" + gameId + ".data";

                    File file = new File(folder, fileName);

                    try {
                        // File.delete returns false instead of throwing when nothing is removed,
                        // so reaching the success log only means no exception was thrown.
                        file.delete();
                        LogUtils.d(TAG, "delete_sd_tourist_access_key_success");
                    } catch (Exception e) {
                        LogUtils.d(TAG, "delete_sd_tourist_access_key_failed");
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Receives the recovered token, or null when neither storage had one; it may run on a pool
     * thread.
     */
    public interface TouristRecoverListener {
        /**
         * 设备中暂时保存的游客账户信息
         * @param accessToken 游客账户 Token
         */
        void onRecoverFinish(String accessToken);
    }

}
