/*
 * Turns page-view, click, custom and system events into stored, reported logs. init must run
 * first: it keeps the application and delegate, copies the fixed ids into statics, starts the
 * looper thread, queues an init_start event and asks for the remote config in the background. When
 * the config parses, onConfig sets the level flags, stores the config, starts the timer and posts
 * the init report onto the looper thread. Each event is stamped with ids read fresh from the
 * delegate, device info, a random UUID, the time and a sequence number, then queued as a
 * write-and-report message.
 */
package com.base.trackingdata;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.dispather.TrackTimer;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.BaseBean;

import com.google.gson.Gson;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Event tracking entry. Each event becomes a BaseBean that the looper thread stores and reports.
 * Stored logs are also sent in batches once the remote config has arrived: right away, then on
 * every TrackTimer tick.
 */
public class Track {
    /**
     * Created eagerly when the class loads; getInstance only returns it.
     */
    private static final Track instance = new Track();

    /**
     * Static so that other classes such as TrackApi can read the report and config URLs without
     * the instance; null until init runs.
     */
    public static TrackBaseInfoDelegate mDelegate;
    /** The host's switch for sending logs at all (delegate.enableReport). */
    public static boolean isOpenRemote;
    /**
     * Set only through resetSwitchState; false until then.
     */
    public static boolean reportCustomDeviceInfo;
    public static boolean reportDeviceInfo;
    public static boolean reportDeviceInfoOnlyInit;
    /** Sends every log whatever its level. */
    public static boolean logWhiteList;
    /** Which log levels pass sampling; set from the config's log_level (that level and above). */
    public static boolean logLevelDispensable, logLevelNormal, logLevelImportant, logLevelFull;
    /**
     * sdkVer, sdkType and proid are set once by init; the others are overwritten by every
     * reportEvent, so they hold the values of the latest event.
     */
    public static String open_id, networkType, serverId, channelId, merchatId, sdkType, sdkVer, proid, appId;

    /**
     * Starts at 0 and incrementAndGet gives 1 to the first event, the init_start event queued by
     * init; numbers stay unique and rising even when events come from several threads.
     */
    private final AtomicLong trackSn = new AtomicLong();
    private Application application;
    /**
     * volatile because onConfig writes it on an OkHttp callback thread while the looper thread
     * reads it; null until a config parses.
     */
    private volatile TrackConfig config;

    public static Track getInstance() {
        return instance;
    }

    public void init(Application application, TrackBaseInfoDelegate delegate) {
        this.application = application;
        mDelegate = delegate;
        isOpenRemote = delegate.enableReport();
        sdkVer = delegate.getSdkVer();
        sdkType = delegate.getSdkType();
        proid = delegate.getProductId();
        TrackConstants.APPID = delegate.getLogAppId();
        TrackConstants.TOPICID = delegate.getLogTopicId();
        // Started before any event is queued below and before onConfig asks for its looper.
        EventMessageLooper.getInstance().startLooper();
        // application is already set at this point, so this event passes the check at the start of
        // reportEvent; its level string is "3".
        reportEvent("system", true, "init", "init_start", "", LogLevel.important.getLevel(), null);
        // If the request fails or the body does not parse, the error is dropped, config stays null
        // and TrackTimer is never started by this path.
        TrackApi.requestConfig(new StringCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Only the "data" object is mapped, e.g.
                    // {"code":0,"data":{"log_level":"2","batch_count":"50"}} gives a TrackConfig
                    // with those two strings.
                    onConfig(new Gson().fromJson(new JSONObject(data).getJSONObject("data").toString(), TrackConfig.class));
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    private void onConfig(final TrackConfig trackConfig) {
        int level;
        try {
            // Example: log_level "2" leaves logLevelDispensable false and sets the other three
            // true; "4" sets only logLevelFull; a missing or non-numeric value becomes
            // Integer.MAX_VALUE and clears all four.
            level = Integer.parseInt(trackConfig.getLog_level());
        } catch (Exception e) {
            level = Integer.MAX_VALUE;
        }
        logLevelDispensable = level <= 1;
        logLevelNormal = level <= 2;
        logLevelImportant = level <= 3;
        logLevelFull = level <= 4;
        // Stored before the timer starts, so the first tick's stored-log report finds a non-null
        // config.
        config = trackConfig;
        // start cancels any pending tick first, so a second config does not run two timers.
        TrackTimer.getInstance().start();
        // On the looper thread, like every other report, so a batch is marked sent before the next
        // one reads the table.
        new Handler(EventMessageLooper.getInstance().getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportTrackInfo.getInstance(application).reportInitInfo(trackConfig);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void resetSwitchState(boolean reportCustomDeviceInfo, boolean reportDeviceInfo, boolean reportDeviceInfoOnlyInit) {
        Track.reportCustomDeviceInfo = reportCustomDeviceInfo;
        Track.reportDeviceInfo = reportDeviceInfo;
        Track.reportDeviceInfoOnlyInit = reportDeviceInfoOnlyInit;
    }

    public Context getContext() {
        return application;
    }

    public TrackConfig getConfig() {
        return config;
    }

    public void reportPageViewEvent(boolean isFocus, String pageName, String eventId, String module, String logLevel, Map<String, String> ext) {
        reportEvent("pv", isFocus, pageName, eventId, module, logLevel, ext);
    }

    public void reportClickEvent(boolean isFocus, String pageName, String eventId, String module, String logLevel, Map<String, String> ext) {
        reportEvent("click", isFocus, pageName, eventId, module, logLevel, ext);
    }

    public void reportCustomEvent(boolean isFocus, String pageName, String eventId, String module, String logLevel, Map<String, String> ext) {
        reportEvent("custom", isFocus, pageName, eventId, module, logLevel, ext);
    }

    /**
     * Events before init are dropped. The ids that can change (server, channel, open id, network)
     * are read again for each event.
     */
    private void reportEvent(String logType, boolean isFocus, String pageName, String eventId, String module,
                             String logLevel, Map<String, String> ext) {
        // Also guards mDelegate, which init sets in the same call as application.
        if (application == null) return;
        open_id = mDelegate.getGameOpenId();
        serverId = mDelegate.getServerId();
        channelId = mDelegate.getChannelId();
        merchatId = mDelegate.getMerchantId();
        appId = mDelegate.getGameId();
        networkType = getNetworkType();
        // The ext map becomes one JSON string, e.g. {"k":"v"}; a null map gives "".
        String detail = ext == null ? "" : new JSONObject(ext).toString();
        BaseBean bean = new BaseBean(eventId, pageName, module, logLevel, logType, isFocus, detail,
                getDeviceInfo(), appId, UUID.randomUUID().toString(), System.currentTimeMillis(), trackSn.incrementAndGet());
        EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_WRITE_AND_REPORT, bean));
    }

    /**
     * Flattened into the log's kvs, so every value is a string.
     */
    private String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("app_pkg", application.getPackageName());
            // Any failure keeps the fields already put, e.g. a missing package info still leaves
            // platform and app_pkg.
            info.put("app_ver", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
        return info.toString();
    }

    private String getNetworkType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // getTypeName gives names such as "WIFI" or "MOBILE"; no active network gives "none"
            // and any exception gives "".
            return info == null ? "none" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }
}
