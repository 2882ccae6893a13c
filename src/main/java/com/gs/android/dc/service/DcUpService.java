/*
 * Bound service that sends periodic heartbeat reports built from a shared DataUpModel. A client
 * passes the model through UpBinder.transData. The first non-null model after creation or init()
 * triggers a config request, and its reply starts a Timer. On each tick, while the service is
 * online and reporting is enabled, the model gets a new report time, request id, count and
 * interval and is sent. start, stop, binding, unbinding and destruction set the online flag that
 * each tick checks.
 */
package com.gs.android.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.dc.api.API;
import com.gs.android.dc.api.APICallback;
import com.gs.android.dc.domain.model.DataUpModel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DcUpService extends Service {
    private static final String TAG = "DcUpService";

    /**
     * Static, so the model outlives any single service instance and is shared by all of them.
     */
    private static DataUpModel dataUpModel;

    private final UpBinder upBinder = new UpBinder();

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tick period in milliseconds; two minutes until config replaces it.
     */
    private int timeInterval = 60000 * 2;
    private boolean isOnline = false;
    private boolean isFirst = true;
    /**
     * Set by config; when false, ticks skip sending but the timer keeps running.
     */
    private boolean recEnable = true;
    private boolean isDestroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(TAG, "onBind");
        this.isOnline = true;
        return upBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG, "onDestroy");
        // Set before the timer is cancelled so that a config callback arriving later does not
        // start a new timer.
        isDestroyed = true;
        if (null != timer) {
            timer.cancel();
        }
        this.isOnline = false;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e(TAG, "onUnbind");
        this.isOnline = false;
        return super.onUnbind(intent);
    }

    /**
     * The timer starts whether config succeeds or fails, unless the service is destroyed by then; on
     * failure the current interval is kept.
     */
    private void getConfig(final DataUpModel dataUpModel) {
        API.getInstance().getConfig(this, dataUpModel, new APICallback() {
            @Override
            public void onFail(Throwable t) {
                t.printStackTrace();
                CollectionApi.heartbeat(false, true, -1, t.getMessage());
                initTimer();
            }

            @Override
            public void onSuccess(String json) {
                setConfig(json);
                LogUtils.e(TAG, "heart config success");
                CollectionApi.heartbeat(true, true, 0, "success");
                initTimer();
            }
        });
    }

    private void initTimer() {
        if (isDestroyed) return;
        try {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    if (!isOnline || !recEnable) {
                        return;
                    }
                    dataUpModel.newReport_time();
                    dataUpModel.newRequest_uuid();
                    dataUpModel.clientCountIncrease();
                    dataUpModel.setInterval_time(timeInterval / 1000);
                    API.getInstance().heartBeat(dataUpModel);
                }
            };
            // The first report waits one full interval, and the period is fixed at scheduling
            // time.
            timer.schedule(timerTask, timeInterval, timeInterval);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setConfig(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            LogUtils.e(json);
            JSONObject obj = new JSONObject(json);
            // Settings apply only when code is "0"; a missing recEnable reads as false, which
            // stops reports.
            if ("0".equals(obj.optString("code", "-1"))) {
                recEnable = obj.optBoolean("recEnable");
                // recRate is in seconds, defaulting to 120 and floored at one minute: 30 gives
                // 30000 and then 60000, while 300 gives 300000.
                timeInterval = obj.optInt("recRate", 120) * 1000;

                if (timeInterval < 60000) {
                    timeInterval = 60000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class UpBinder extends Binder {

        public DataUpModel getDataUpModel() {
            return dataUpModel;
        }

        /**
         * Re-arms isFirst so the next transData fetches config again, and cancels the running
         * timer; the timer field stays set but cancelled.
         */
        public void init() {
            isFirst = true;
            if (timer == null || timerTask == null) return;
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
        }

        public void start() {
            LogUtils.e(TAG, "start");
            DcUpService.this.isOnline = true;
        }

        public void stop() {
            LogUtils.e(TAG, "stop");
            DcUpService.this.isOnline = false;
        }

        public void transData(DataUpModel dataUpModel) {
            try {
                DcUpService.dataUpModel = dataUpModel;
                // A null model is stored but leaves isFirst set, so a later non-null model still
                // triggers config.
                if (isFirst && DcUpService.dataUpModel != null) {
                    DcUpService.dataUpModel.newReport_time();
                    DcUpService.dataUpModel.newRequest_uuid();
                    DcUpService.dataUpModel.setInterval_time(timeInterval / 1000);

                    isFirst = false;
                    getConfig(DcUpService.dataUpModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e(TAG, "transData");
        }
    }
}
