/*
 * Periodically resends the events that CollectionApi.saveLog cached in the "collectApi_cache" file
 * after failed sends. start schedules upload every ten minutes on this instance's own single
 * thread. upload takes the CollectionApi class lock, reads the cached list and empties the file,
 * then sends each entry outside the lock. An entry whose resend fails is saved again through
 * CollectionApi's pool and waits for the next round.
 */
package com.gs.android.base.collection;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * 日志收集任务
 */
public class CollectionTask {
    private String TAG = getClass().getSimpleName();
    /**
     * One thread per instance, so upload runs never overlap. Calling start again adds a second
     * schedule that runs on this same thread.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private void upload() {
        LinkedList<Map> callLogs;
        synchronized (CollectionApi.class) {
            callLogs = JsonUtils.fromJson(FileUtils.readFileData(GameModel.getApplicationContext(), "collectApi_cache"), LinkedList.class);
            LogUtils.d(TAG, "cache log size:" + (callLogs == null ? "null" : callLogs.size()));
            if (callLogs == null || callLogs.size() == 0) {
                return;
            }
            if (callLogs == null) {
                callLogs = new LinkedList<Map>();
            }
            LinkedList<Map> emptyLinkList = new LinkedList<>();
            String data = JsonUtils.toJson(emptyLinkList);
            // The file is emptied while the lock is still held. A saveLog that runs after this
            // point therefore appends to the empty list, and this drain does not overwrite it.
            FileUtils.writeFileData(GameModel.getApplicationContext(), "collectApi_cache", data);
        }
        // Entries are sent one by one without waiting for replies. A failure puts that single map
        // back into the cache; a success only logs.
        for (final Map map : callLogs) {
            NetworkUtil.executeForLog(map, new StringCallback() {
                @Override
                public void onError(Request request, HttpException e) {
                    super.onError(request, e);
                    LogUtils.d(TAG, "cache log upload failed");
                    CollectionApi.executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            CollectionApi.saveLog(map);
                        }
                    });
                }

                @Override
                public void onSuccessAsync(Request request, String response) {
                    super.onSuccessAsync(request, response);
                    LogUtils.d(TAG, "cache log upload success");
                }
            });
        }
    }

    public void start() {
        // 600000 ms is ten minutes: the first upload runs ten minutes after start and then every
        // ten minutes. If a run throws, scheduleAtFixedRate suppresses all later runs.
        scheduledExecutorService.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        upload();
                    }
                },
                600000L,
                600000L,
                TimeUnit.MILLISECONDS);
    }

}
