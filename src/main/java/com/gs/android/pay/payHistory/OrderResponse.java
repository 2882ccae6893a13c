/*
 * Gson holder for one page of paid-order history. The fields have no annotations, so their names
 * must match the JSON keys exactly. PayHistoryTask turns history_paid_orders back into text and
 * checks that text against data_sign.
 */
package com.gs.android.pay.payHistory;

import com.google.gson.JsonElement;

public class OrderResponse {
    private JsonElement history_paid_orders;

    private String next_page_token;

    private String data_sign;

    public String getData_sign() {
        return data_sign;
    }

    public JsonElement getHistory_paid_orders() {
        return history_paid_orders;
    }

    public String getNext_page_token() {
        return next_page_token;
    }

    public void setData_sign(String data_sign) {
        this.data_sign = data_sign;
    }

    public void setHistory_paid_orders(JsonElement history_paid_orders) {
        this.history_paid_orders = history_paid_orders;
    }

    public void setNext_page_token(String next_page_token) {
        this.next_page_token = next_page_token;
    }
}
