package com.gs.android.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files directory.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The file's text, or "" when it does not exist or cannot be read.
     */
    public static String readFileData(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            LogUtils.e(TAG, "read " + fileName + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * Replaces the file's content with data.
     */
    public static void writeFileData(Context context, String fileName, String data) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "write " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * Whether the files directory has room for data.
     */
    public static boolean isEnoughToStore(Context context, String data) {
        return context.getFilesDir().getUsableSpace() > data.getBytes(StandardCharsets.UTF_8).length;
    }
}
