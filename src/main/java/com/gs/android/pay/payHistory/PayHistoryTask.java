/*
 * Fetches one page of paid-order history through two chained requests. execute stores the query in
 * fields and calls getRsa. getRsa fetches a public key from the login host and, on success, calls
 * getHistoryOrders. getHistoryOrders posts the query to the pay host and gives the orders to the
 * listener only if the signature check with that key passes. A failure at either request reaches
 * onFailed, and a check failure reports -1 "sign error". Because the query lives in fields, a
 * second execute on the same instance before the first finishes overwrites the values the pending
 * callback reads.
 */
package com.gs.android.pay.payHistory;

import android.text.TextUtils;

import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class PayHistoryTask {

    private String TAG = getClass().getSimpleName();

    /**
     * Query state from the latest execute, read later inside the asynchronous callback of the
     * second request.
     */
    private long startTime, endTime;
    private int pageSize, queryPeriod;
    private String nextPageToken;

    private HistoryOrderListener historyOrderListener;

    /**
     * 通过顺序调用2个接口获取数据
     * 1 获取rsa公钥
     * 2 根据公钥对返回的数据进行校验，如果通过运行成功后的操作否则走失败
     */

    public void execute(int queryPeriod, long startTime, long endTime, int pageSize, String nextPageToken, HistoryOrderListener historyOrderListener) {
        this.historyOrderListener = historyOrderListener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.pageSize = pageSize;
        this.nextPageToken = nextPageToken;
        this.queryPeriod = queryPeriod;
        getRsa();
    }

    /**
     * 获取公钥信息
     */
    private void getRsa() {
        // This request carries no parameters; on success the key and hash are read by name from
        // the result map.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> result) {
                // Cast directly; a non-String value under these keys would throw
                // ClassCastException inside the callback.
                String rsaKey = (String) result.get("rsa_key");
                String hash = (String) result.get("hash");
                getHistoryOrders(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg, Map<String, Object> result) {
                // Guarded against a null listener here, unlike the callbacks of the second
                // request.
                if (historyOrderListener != null)
                    historyOrderListener.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * 根据rsa公钥获取数据
     *
     * @param rsa_publicKey 获取公钥时获取的公钥
     * @param hash          获取公钥时获取的hash
     */
    private void getHistoryOrders(String rsa_publicKey, String hash) {
        User user = UserModel.getInstance().getUser();
        // With no logged-in user, an empty access key is sent instead of skipping the request.
        String accessKey = user != null ? user.getAccessKey() : "";
        Map<String, String> params = new HashMap<>();
        params.put("access_key", accessKey);
        // Each filter is sent only when it is positive, e.g. pageSize 20 adds max_results "20",
        // while 0 or a negative value leaves the key out. The page token is sent only when it is
        // non-empty.
        if (startTime > 0)
            params.put("start_time", String.valueOf(startTime));
        if (endTime > 0)
            params.put("end_time", String.valueOf(endTime));
        if (this.pageSize > 0)
            params.put("max_results", String.valueOf(this.pageSize));
        if (this.queryPeriod > 0)
            params.put("query_period", String.valueOf(this.queryPeriod));
        if (!TextUtils.isEmpty(nextPageToken))
            params.put("next_page_token", nextPageToken);
        NetworkUtil.execute(Host.payHost, "/gapi/client/query.history.order", params, new SimpleHttpCallback<OrderResponse>(OrderResponse.class) {
            @Override
            public void onRequestFailed(int errorCode, String errorMsg, Map<String, Object> rawResult) {
                historyOrderListener.onFailed(errorCode, errorMsg);
            }

            @Override
            public void onRequestSuccess(OrderResponse result) {
                // The orders element is turned back into JSON text; this exact string is both
                // checked and handed to the listener.
                String orderData = result.getHistory_paid_orders().toString();
                String orderSign = result.getData_sign();
                // The server's token for the following page is passed to onSuccess, so the caller
                // can request it with another execute.
                String nextPageToken = result.getNext_page_token();
                LogUtils.d(TAG, "orders:" + orderData);
                LogUtils.d(TAG, "order_sign:" + result.getData_sign());
                LogUtils.d(TAG, "rsa_public_key:" + rsa_publicKey);
                //进行校验
                if (Rsa.doCheck(orderData, orderSign, rsa_publicKey)) {
                    historyOrderListener.onSuccess(orderData, nextPageToken);
                } else {
                    historyOrderListener.onFailed(-1, "sign error");
                }
            }
        });
    }


}
