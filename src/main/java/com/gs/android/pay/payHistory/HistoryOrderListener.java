package com.gs.android.pay.payHistory;

/**
 * Result of PayHistoryTask: the signed history_paid_orders text and the next page token, or an
 * error code and message.
 */
public interface HistoryOrderListener {

    void onSuccess(String history, String nextPageToken);

    void onFailed(int errorCode, String errorMsg);
}
