package com.gs.android.base.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small text files that this app keeps in shared storage under Documents/<app name>/ (Android
 * 10 and later), found again by their display name.
 */
public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";
    private static final String SELECTION = MediaStore.MediaColumns.DISPLAY_NAME + "=?";

    private static Uri getCollection() {
        return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    public static boolean saveDataToMediaStore(Context context, String fileName, String data) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOCUMENTS + "/" + PackageUtils.getAppName(context) + "/");
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(getCollection(), values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "save " + fileName + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The first line of the file, or null when there is no such file.
     */
    public static String readDataFromMediaStore(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(getCollection(), new String[]{MediaStore.MediaColumns._ID},
                SELECTION, new String[]{fileName}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Uri uri = ContentUris.withAppendedId(getCollection(), cursor.getLong(0));
            try (InputStream in = resolver.openInputStream(uri)) {
                return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "read " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    public static void deleteDataFromMediaStore(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            context.getContentResolver().delete(getCollection(), SELECTION, new String[]{fileName});
        } catch (Exception e) {
            LogUtils.e(TAG, "delete " + fileName + ": " + e.getMessage());
        }
    }
}
