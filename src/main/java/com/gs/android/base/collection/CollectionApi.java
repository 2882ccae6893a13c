/*
 * Builds flat string maps that describe SDK events, named by actionname values such as bind, reg,
 * login, create_role, pay, receive, heartbeat and track_event, and sends each one to the log
 * endpoint through NetworkUtil.executeForLog. Every map starts from getParams, which stamps the
 * request time and, when a user is signed in, adds uid and mid. For every method except heartbeat,
 * a failed send makes the error callback hand that same map to saveLog on the shared three-thread
 * pool. saveLog appends the map to the JSON list in the "collectApi_cache" file, dropping the
 * oldest entries until the list fits. Most methods also forward the map to TrackDataApi, and all
 * cache-file access is serialized on the CollectionApi class lock, which CollectionTask also takes
 * when it drains the file.
 */
package com.gs.android.base.collection;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.FileUtils;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * 日志收集的api集合
 */
public class CollectionApi {
    /**
     * Log tag for the success and exception messages that saveLog writes.
     */
    private static String TAG = CollectionApi.class.getSimpleName();
    /**
     * Public so that CollectionTask can submit its own re-save jobs here. With three threads,
     * several saveLog jobs can be running or queued at once, and the class lock inside saveLog
     * makes them touch the cache file one at a time.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * SimpleDateFormat is not thread-safe, so getParams formats under a lock on this instance. The
     * pattern gives month, day, hour, minutes, seconds and milliseconds, with no year.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-HH.mm.ss.SSS");
    /**
     * 绑定账号统计
     */
    public static void bind(boolean success, int loginType, int code, String message) {
        // The map is final because both the anonymous callback and the pool task capture it. The
        // same instance is afterwards passed to TrackDataApi.
        final Map<String, String> params = getParams();
        // res is "0" on success and "1" on failure, the same encoding that every method with a
        // success flag uses.
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        // actionname names the event. bind, reg and login also add login_type, which is the
        // caller's int written as decimal text.
        params.put("actionname", "bind");
        params.put("login_type", String.valueOf(loginType));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        // On failure the callback first runs the base handling, then queues saveLog on the pool.
        // The file write therefore runs on a pool thread, and CollectionTask can resend the entry
        // later.
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // Reported as a "guest" / "bind_infor" page view as soon as executeForLog returns,
        // whatever the outcome of the send.
        TrackDataApi.pageViewEvent("guest", "bind_infor", params);
    }

    /**
     * Shared builder for a payment record. It fills the order, code and origin fields and tags the
     * record with the given pay_type. It then sends the record with the usual save-on-failure
     * callback and returns the map so the caller can pass it on. Unlike most methods here, it does
     * not call TrackDataApi itself.
     */
    public static Map<String, String> commonPay(String paytype, String productId, String outTradeNo, String bsOrderNo, String thirdOrderNo, int code, String message, int originCode, String originMessage) {
        final Map<String, String> params = getParams();
        params.put("actionname", "pay");

        params.put("product_id", productId);
        params.put("out_trade_no", outTradeNo);
        params.put("bs_order_no", bsOrderNo);
        params.put("third_order_no", thirdOrderNo);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);
        // pay_type is the caller's string here, whereas gPay, hPay and oPay hard-code their own
        // values.
        params.put("pay_type", paytype);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // The returned map is the same instance that the failure callback may still hand to
        // saveLog.
        return params;
    }

    /**
     * 创建角色统计
     */
    public static void createRole(boolean success, String roleId, String roleName, int code, String message) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", "create_role");
        // roleId and roleName go through String.valueOf, so a null arrives as the text "null"
        // rather than a null value. message, by contrast, is stored exactly as given.
        params.put("role_id", String.valueOf(roleId));
        params.put("role_name", String.valueOf(roleName));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // Sent to TrackDataApi as a "create_role" page view that carries the same map.
        TrackDataApi.pageViewEvent("create_role", "create_role", params);
    }

    /**
     * Records an error text and where it happened under actionname "error_log". It is only sent to
     * the log endpoint, and saved on failure; there is no TrackDataApi call.
     */
    public static void errorLog(String location, String errorLog) {
        final Map<String, String> params = getParams();
        params.put("actionname", "error_log");
        params.put("location", location);
        params.put("error_log", errorLog);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * google 管理订阅统计
     *
     * @param goodsCode
     * @param code
     * @param message
     */
    public static void gManageSub(String goodsCode, int code,String message, int originCode, String originMessage) {
        // Subscription-management record: the goods code is stored as product_id and pay_type is
        // fixed to "google". The map then goes to TrackDataApi.payLog under "manage_sub".
        final Map<String, String> params = getParams();
        params.put("actionname", "manage_sub");

        params.put("product_id", goodsCode);
        params.put("code", String.valueOf(code));
        params.put("message", message);

        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);

        params.put("pay_type", "google");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.payLog("manage_sub", params);
    }

    /**
     * google 支付统计
     */
    public static void gPay(String productId, String outTradeNo, String bsOrderNo, String googleOrderNo, int code, String message, int originCode, String originMessage) {
        final Map<String, String> params = getParams();
        params.put("actionname", "pay");
        params.put("product_id", productId);
        params.put("out_trade_no", outTradeNo);
        params.put("bs_order_no", bsOrderNo);
        // The store's order number goes under google_order_no. The other stores use their own
        // keys: hua_wei_order_no in hPay, onestore_order_no in oPay and third_order_no in
        // commonPay.
        params.put("google_order_no", googleOrderNo);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);
        params.put("pay_type", "google");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // The payLog code is fixed per store: "101" here, "102" in oPay, "103" in mPay and "104"
        // in hPay.
        TrackDataApi.payLog("101", params);
    }

    /**
     * 获取AIHelp配置统计
     *
     * @param success
     * @param code
     * @param message
     */
    public static void getAIhelpConfig(boolean success, int code, String message) {
        final Map<String, String> params = getParams();
        // Records the outcome of fetching a configuration under actionname "aiHelpConfig". It is
        // reported below as a page view that uses that same name for both arguments.
        params.put("actionname", "aiHelpConfig");

        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }

        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.pageViewEvent("aiHelpConfig", "aiHelpConfig", params);
    }

    /**
     * Creates a fresh mutable map for each event, so callers can add keys without affecting one
     * another. The map holds log_request_time and, only when UserModel has a current user, uid and
     * mid, so events recorded before sign-in carry no user keys.
     */
    private static Map<String, String> getParams() {
        Map<String, String> result = new HashMap<>();
        // The lock is needed because several threads can call the public methods at once and would
        // otherwise share the formatter's internal state.
        synchronized (DATE_FORMAT) {
            result.put("log_request_time", DATE_FORMAT.format(new Date(System.currentTimeMillis())));
        }
        User userInfo = UserModel.getInstance().getUser();
        if (userInfo != null) {
            // If getUid or getMid returns null, the key is still put with a null value, which
            // HashMap accepts.
            result.put("uid", userInfo.getUid());
            result.put("mid", userInfo.getMid());
        }
        return result;
    }

    /**
     * huawei 支付统计
     *
     * @param productId
     * @param outTradeNo
     * @param bsOrderNo
     * @param hwOrderNo
     * @param code
     * @param message
     */
    public static void hPay(String productId, String outTradeNo, String bsOrderNo, String hwOrderNo, int code, String message, int originCode, String originMessage) {
        // Differs from gPay only in its order key hua_wei_order_no, its pay_type "hua_wei" and its
        // payLog code "104".
        final Map<String, String> params = getParams();
        params.put("actionname", "pay");
        params.put("product_id", productId);
        params.put("out_trade_no", outTradeNo);
        params.put("bs_order_no", bsOrderNo);
        params.put("hua_wei_order_no", hwOrderNo);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);
        params.put("pay_type", "hua_wei");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.payLog("104", params);
    }

    /**
     * 心跳统计
     *
     * @param success
     * @param isCache
     * @param code
     * @param message
     */
    public static void heartbeat(boolean success, boolean isCache, int code, String message) {
        final Map<String, String> params = getParams();
        params.put("actionname", "heartbeat");
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        // heartbeat_config is "0" when isCache is true and "1" otherwise.
        if (isCache) {
            params.put("heartbeat_config", "0");
        } else {
            params.put("heartbeat_config", "1");
        }
        params.put("code", String.valueOf(code));
        params.put("message", message);
        // This call uses a plain StringCallback, so a failed heartbeat is never written to the
        // cache file and is never resent.
        NetworkUtil.executeForLog(params, new StringCallback());
        TrackDataApi.pageViewEvent("heartbeat", "heartbeat", params);
    }

    /**
     * 登录统计
     *
     * @param success
     * @param loginType
     * @param code
     * @param message
     */
    public static void login(boolean success, int loginType, boolean iscache, int code, String message) {
        final Map<String, String> params = getParams();
        params.put("actionname", "login");
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        // The cache key is "0" when iscache is true and "1" otherwise. For example, a successful
        // cached login yields res "0" and cache "0".
        if (iscache) {
            params.put("cache", "0");
        } else {
            params.put("cache", "1");
        }
        params.put("login_type", String.valueOf(loginType));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // Reported as a "login" / "login_infor" page view.
        TrackDataApi.pageViewEvent("login", "login_infor", params);
    }

    /**
     * MY CARD 支付统计
     */
    public static void mPay(String productId, String outTradeNo, String bsOrderNo, String thirdOrderNo, int code, String message, int originCode, String originMessage) {
        // Delegates to commonPay with pay_type "my_card"; commonPay sends the record. The returned
        // map is then reported through payLog with code "103".
        TrackDataApi.payLog("103", commonPay("my_card", productId, outTradeNo, bsOrderNo, thirdOrderNo, code, message, originCode, originMessage));
    }

    /**
     * 请求接口耗时统计
     */
    public static void newIntervalTime(boolean success, String url, long time) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", "host_cost_time");
        params.put("url", url);
        // interval is the caller's long written in decimal (350 becomes "350"). This method makes
        // no TrackDataApi call.
        params.put("interval", String.valueOf(time));
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * one store 支付统计
     */
    public static void oPay(String productId, String outTradeNo, String bsOrderNo, String thirdOrderNo, int code, String message, int originCode, String originMessage) {
        final Map<String, String> params = getParams();
        params.put("actionname", "pay");
        params.put("product_id", productId);
        params.put("out_trade_no", outTradeNo);
        params.put("bs_order_no", bsOrderNo);
        // The third-party order number is stored as onestore_order_no, and pay_type is "onestore".
        params.put("onestore_order_no", thirdOrderNo);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);
        params.put("pay_type", "onestore");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.payLog("102", params);
    }

    /**
     * 查询历史订单
     *
     * @param success
     * @param code
     * @param message
     */
    public static void queryOrders(boolean success, int code, String message, long startTime, long endTime, int pageSize, String pageToken) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", "query_orders");
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        // "page_size" carries pageSize. Start and end times are written as the raw long values.
        params.put("page_size", String.valueOf(pageSize));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // Reported through payLog under "query_orders" rather than as a page view.
        TrackDataApi.payLog("query_orders", params);
    }

    /**
     * google 漏单统计
     */
    public static void receive(String productId, String outTradeNo, String bsOrderNo, String googleOrderNo, int code, String message, int originCode, String originMessage) {
        final Map<String, String> params = getParams();
        // Same fields as gPay, but actionname is "receive" and payLog is keyed "receive" instead
        // of a numeric code.
        params.put("actionname", "receive");
        params.put("product_id", productId);
        params.put("out_trade_no", outTradeNo);
        params.put("bs_order_no", bsOrderNo);
        params.put("google_order_no", googleOrderNo);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("origin_code", String.valueOf(originCode));
        params.put("origin_message", originMessage);
        params.put("pay_type", "google");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.payLog("receive", params);
    }

    /**
     * 注册统计
     */
    public static void reg(boolean success, int loginType, int code, String message) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", "reg");
        params.put("login_type", String.valueOf(loginType));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        // The page view names are "register" / "register_infor", while the log record's actionname
        // is "reg".
        TrackDataApi.pageViewEvent("register", "register_infor", params);
    }

    /**
     * 保存日志
     */
    public static void saveLog(Map<String, String> params) {
        // CollectionTask.upload holds this same class lock while it reads and clears the file.
        // Without it, a save could read the list, the drain could empty the file, and the save
        // would then write back entries that are already being resent.
        synchronized (CollectionApi.class) {
            // A null or empty map is ignored and nothing is written.
            if (params == null || params.size() == 0) {
                return;
            }
            LinkedList<Map<String, String>> logCollection = JsonUtils.fromJson(FileUtils.readFileData(GameModel.getApplicationContext(), "collectApi_cache"), LinkedList.class);
            // A null result from fromJson, for example when nothing is stored yet, starts a new
            // list.
            if (logCollection == null) {
                logCollection = new LinkedList<>();
            }
            try {
                logCollection.add(params);
                String data = JsonUtils.toJson(logCollection);
                // Trims from the front, so the oldest saved events are dropped first. With A, B
                // and C stored and D new, if the JSON fails the storage check, A is removed and
                // the list re-serialized, then B, and so on. If even an empty list does not fit,
                // removeFirst throws, the catch below logs it, and the file keeps its earlier
                // content.
                while (!FileUtils.isEnoughToStore(GameModel.getApplicationContext(), data)) {
                    logCollection.removeFirst();
                    data = JsonUtils.toJson(logCollection);
                }
                // The whole list is rewritten on every save, so the cost grows with the number of
                // cached entries.
                FileUtils.writeFileData(GameModel.getApplicationContext(), "collectApi_cache", data);
                LogUtils.d(TAG, "log save success");
            } catch (Throwable e) {
                LogUtils.d(TAG, "log save exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic outcome record under the caller's actionname. It is also reported as a page view
     * whose two names are both that actionname.
     */
    public static void simpleLogWithAction(String actionname, boolean success, int code, String message) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", actionname);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.pageViewEvent(actionname, actionname, params);
    }

    /**
     * Overload for purchase-related actions: it adds sku as product_id and orderId as
     * google_order_no. Unlike the shorter form, it does not call TrackDataApi.
     */
    public static void simpleLogWithAction(String actionname, boolean success, int code, String message, String orderId, String sku) {
        final Map<String, String> params = getParams();
        if (success) {
            params.put("res", "0");// 0 成功
        } else {
            params.put("res", "1");// 1 失败
        }
        params.put("actionname", actionname);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("product_id", sku);
        params.put("google_order_no", orderId);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
    }

    /**
     * track_event事件统计
     * @param platForm
     * @param eventType
     * @param eventParam
     */
    public static void trackEvent(String platForm, String eventType, Map<String, String> eventParam) {
        final Map<String, String> params = getParams();
        params.put("actionname", "track_event");
        params.put("advertising_platform", platForm);
        params.put("event_type", eventType);
        // eventParam is flattened into a single string in its toString form, for a HashMap
        // something like {k=v}, because the record holds only string values. A null eventParam
        // becomes an empty string.
        params.put("event_params", eventParam != null ? eventParam.toString() : "");
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.pageViewEvent("track_event", "track_event", params);
    }

    /**
     * track_revenue事件统计
     * @param platForm
     * @param revenueType
     * @param revenue
     * @param currency
     * @param orderId
     */
    public static void trackRevenue(String platForm, String revenueType, String revenue, String currency, String orderId) {
        final Map<String, String> params = getParams();
        params.put("actionname", "track_revenue");
        params.put("advertising_platform", platForm);
        // The revenue type is stored under event_type, the same key trackEvent uses for its event
        // type. revenue and currency stay as the caller's strings.
        params.put("event_type", revenueType);
        params.put("revenue", revenue);
        params.put("currency", currency);
        params.put("order_id", orderId);
        NetworkUtil.executeForLog(params, new StringCallback() {
            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        saveLog(params);
                    }
                });
            }
        });
        TrackDataApi.pageViewEvent("track_revenue", "track_revenue", params);
    }
}
