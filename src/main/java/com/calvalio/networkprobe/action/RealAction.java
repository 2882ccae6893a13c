/*
 * Builds one probe action from the address list cached as JSON and runs its requests in order. The
 * static factory newAction is the only way to create an action, and it installs the internal
 * listener before returning. execute may run only once: it reports onStart, then ends at once with
 * onError if there is no active network or no request. Otherwise it runs each request's task in
 * turn on a shared thread pool, checking for cancellation before each one. Every path ends with
 * the dispatcher's finish(this), which may start the next queued action. Tasks share the lazily
 * built OkHttpClient, whose event listener forwards to the same internal listener.
 */
package com.calvalio.networkprobe.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.listener.InternalProbeListenerImplV2;
import com.calvalio.networkprobe.listener.NetworkEventListener;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.persistence.CacheManager;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.task.ITask;
import com.calvalio.networkprobe.task.TaskManager;
import com.calvalio.networkprobe.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

/**
 * 真实的一次任务
 */
public class RealAction implements IAction {
    /**
     * 缺省线程池
     */
    private static Executor DEFAULT_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            Util.threadFactory("Network Probe Action", false));


    /**
     * 缺省定时器线城池
     */
    public static ScheduledExecutorService DEFAULT_SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(0);


    private final Context context;
    /**
     * Returned by getType; the dispatcher runs type 2 at once and queues every other type.
     */
    private final int mType;
    /**
     * 核心参数，真实的请求地址和参数
     */
    private final List<ProbeRequest> probeRequestList;
    /**
     * IAction中间层监听器
     */
    private InternalProbeListener mInternalListener;

    /**
     * 是否已执行，在调用execute方法后改为true。
     */
    private boolean executed;
    /**
     * Volatile because cancel() is called from another thread than the worker loop; it is checked
     * only between requests, so a task already running is not interrupted.
     */
    private volatile boolean isCanceled;
    private OkHttpClient mOkHttpClient;

    private RealAction(Context context, int type, List<ProbeRequest> probeRequestList) {
        this.context = context;
        this.mType = type;
        this.probeRequestList = probeRequestList;
    }

    /**
     * 获取要探测的地址列表
     * @param context
     * @return
     */
    public static List<AddressBean> getProbeAddresses(Context context) {
        // A null or empty config string yields null, the same result as a parse failure.
        String cache = CacheManager.getConfig(context);

        if (TextUtils.isEmpty(cache)) {
            return null;
        }

        try {
            // Malformed JSON lands in the catch and returns null, so callers cannot tell bad
            // config from missing config.
            return new Gson().fromJson(cache, new TypeToken<List<AddressBean>>() {}.getType());
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 返回最终生成的请求列表
     * @param context
     * @return
     */
    private static List<ProbeRequest> getProbeRequests(Context context) {
        List<AddressBean> addressList = getProbeAddresses(context);

        // Null and empty both give null, which execute reports as "cache_unavailable".
        if (addressList == null || addressList.size() == 0) {
            return null;
        }

        // Entries that are null or have an empty host are dropped, so the result can be empty: two
        // entries, one with host "", give one request.
        List<ProbeRequest> probeRequestList = new ArrayList<>(addressList.size());
        for (AddressBean bean : addressList) {
            if (bean == null) {
                continue;
            }
            if (TextUtils.isEmpty(bean.host)) {
                continue;
            }
            probeRequestList.add(new ProbeRequest(bean.protocol, bean.host, bean.port));
        }
        return probeRequestList;
    }

    /**
     * The request list is read from the cache here, so later config changes do not reach an action
     * that already exists.
     */
    static RealAction newAction(Context context, int type, OnProbeListener listener) {
        List<ProbeRequest> appProbeRequestList = getProbeRequests(context);
        RealAction realAction = new RealAction(context.getApplicationContext(), type, appProbeRequestList);
        // The listener wraps the caller's OnProbeListener and is set before the action is
        // returned, so execute can use it without a null check.
        realAction.mInternalListener = new InternalProbeListenerImplV2(context.getApplicationContext(), realAction, listener);
        return realAction;
    }

    @Override
    public void cancel() {
        isCanceled = true;
    }

    /**
     * 注意同步提交到线程中执行（即使是同步请求也加在Executor队列中）
     */
    @Override
    public void execute() {
        // Checking and setting under the same lock makes a second call throw
        // IllegalStateException, even when it comes from another thread.
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }

        // onStart fires before the network and config checks, so listeners see a start even for
        // actions that fail immediately.
        this.mInternalListener.onStart();

        //网络不可用，请求任务直接失败
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            Map<String, String> props = new HashMap<>();
            props.put("result", "0");
            props.put("error_msg", "network not available");
            LogUtil.e("NetstatCheck", "[probeNetwork]network not available");
            mInternalListener.onError("net_unavailable", "network not available", props);
            // On this early exit finish runs on the caller's thread, so the next queued action can
            // start before execute returns.
            ProbeActionDispatcher.getInstance().finish(this);
            return;
        }

        //缓存没拿到配置，直接返回
        if (probeRequestList == null || probeRequestList.size() == 0) {
            // Reached when the config is missing or cannot be parsed, or when every entry lacked a
            // host.
            LogUtil.e("NetstatCheck", "[probeNetwork]param is empty");
            Map<String, String> props = new HashMap<>();
            props.put("result", "0");
            props.put("error_msg", "can not get probe request config");
            mInternalListener.onError("cache_unavailable", "can not get addresses", props);
            ProbeActionDispatcher.getInstance().finish(this);
            return;
        }

        //将请求列表提交到executor中执行
        DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Requests run one after another on one pool thread; each task's execute runs
                // synchronously here.
                try {
                    //依次执行请求列表，每一步检查是否已经取消了
                    for (ProbeRequest probeRequest : probeRequestList) {
                        // A cancel goes through the exception path, so a cancelled action reports
                        // onError "probe_terminal" and never onComplete.
                        if (RealAction.this.isCanceled()) {
                            throw new Exception("network probe is canceled");
                        }

                        // TaskManager picks the task for the request; a null task skips that
                        // request without an error.
                        ITask startTask = TaskManager.getTask(RealAction.this, probeRequest);
                        if (startTask != null) {
                            startTask.execute();
                        }
                    }
                    // Reached only if every request ran without throwing.
                    mInternalListener.onComplete();
                } catch (Exception e) {
                    if (LogUtil.isDebuggable) {
                        e.printStackTrace();
                    }
                    Map<String, String> props = new HashMap<>();
                    props.put("result", "0");
                    // getMessage can be null, which puts a null value into the map.
                    props.put("msg", e.getMessage());
                    mInternalListener.onError("probe_terminal", "network probe terminal", props);
                } finally {
                    //IAction执行完毕，由Dispatcher调度从等待队列执行下一条（如果有的话）
                    ProbeActionDispatcher.getInstance().finish(RealAction.this);
                }
            }
        });
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public boolean isExecuted() {
        // Reads under the same lock that execute uses to set the flag.
        synchronized (this) {
            return executed;
        }
    }

    public InternalProbeListener getInternalProbeListener() {
        return mInternalListener;
    }

    /**
     * Built on the first call and then reused, so every task of this action shares one client with
     * 10-second connect, write and read timeouts, and shares its event listener.
     */
    public OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .eventListener(new NetworkEventListener(mInternalListener))
                    .build();
        }
        return mOkHttpClient;
    }

    @Override
    public int getType() {
        return mType;
    }
}
