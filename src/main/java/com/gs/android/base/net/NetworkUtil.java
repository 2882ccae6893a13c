/*
 * Wraps the HTTP library's request builder for the SDK's POST, GET, log and file upload requests.
 * Each method picks a host list, sets a request path and parameters, and hands the request to the
 * library with the caller's StringCallback. The general POST helper also adds the signed-in user's
 * uid and mid.
 */
package com.gs.android.base.net;

import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.request.Request;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 用于统一基本网络请求
 */
public class NetworkUtil {
    /**
     * Defaults alreadyEncoded to true.
     */
    public static void execute(List<String> baseHost, String requestPath,
            Map<String, String> params, StringCallback callback) {
        execute(baseHost, requestPath, params, true, callback);
    }

    public static void execute(List<String> baseHost, String requestPath,
            Map<String, String> params, boolean alreadyEncoded, StringCallback callback) {
        // Passes no probe path, so the full overload sets none.
        execute(baseHost, requestPath, params, alreadyEncoded, callback, null);
    }

    public static void execute(List<String> baseHost, String requestPath,
            Map<String, String> params, boolean alreadyEncoded, StringCallback callback,
            String probePath) {
        Request request = HttpClientUtils.doPost(baseHost).setAlreadyEncoded(alreadyEncoded)
                .setRequestPath(requestPath);
        // A probe path is set only when a non-empty one is given.
        if (!TextUtils.isEmpty(probePath)) {
            request.setProbePath(probePath);
        }

        // A null map is replaced by a new one, but a caller's map is written into directly, so the
        // uid and mid added below stay in it after the call.
        if (params == null)
            params = new HashMap<>();
        
        User user = UserModel.getInstance().getUser();
        // uid and mid are added together, only when a user is signed in and the caller has not
        // supplied uid; a caller-set uid therefore also leaves mid out.
        if (user != null && !params.containsKey("uid")) {
            params.put("uid", user.getUid());
            params.put("mid", user.getMid());
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.setParams(entry.getKey(), entry.getValue());
        }
        // Exceptions thrown while starting the request are printed and not passed on to the
        // caller.
        try {
            request.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void executeForGet(List<String> baseHost, String requestPath,
            Map<String, String> params, StringCallback callback) {
        // Unlike execute, this adds no user ids and does not catch exceptions from execute.
        Request request = HttpClientUtils.doGet(baseHost).setAlreadyEncoded(true)
                .setRequestPath(requestPath);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.setParams(entry.getKey(), entry.getValue());
            }

        }
        request.execute(callback);
    }

    public static void executeForLog(Map<String, String> params, StringCallback callback) {
        // Log events go as a GET to the collection hosts, with parameters left unencoded for the
        // library to encode.
        Request request = HttpClientUtils.doGet(Host.collectionHost).setAlreadyEncoded(false)
                .setRequestPath("/");

        // On this platform the path is emptied and "?" set as probe path; the collection hosts
        // here already carry the "/infoc" suffix added by Host.
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            request.setRequestPath("");
            request.setProbePath("?");
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.setParams(entry.getKey(), entry.getValue());
            }

        }
        request.execute(callback);
    }

    public static void executeForUpload(List<String> host, String requestPath, String filePath,
            Map<String, String> params, StringCallback callback) {

        try {
            File image = new File(filePath);
            RequestBody imageRequestBody = RequestBody.create(MediaType.parse("image/*"), image);
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            // The file part's name is URL-encoded as UTF-8, and the file's byte length is sent as
            // the "size" field; extra params follow as plain form fields.
            multipartBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("file", URLEncoder.encode(image.getName(), "UTF-8"),
                            imageRequestBody)
                    .addFormDataPart("size", String.valueOf(image.length()));

            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipartBuilder.addFormDataPart(e.getKey(), e.getValue());
                }
            }

            MultipartBody requestBody = multipartBuilder.build();

            HttpClientUtils.doPost(host).setRequestPath(requestPath).setRequestBody(requestBody)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
