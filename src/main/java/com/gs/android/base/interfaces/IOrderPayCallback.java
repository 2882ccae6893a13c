package com.gs.android.base.interfaces;

/**
 * Outcome of one Google Play order.
 */
public interface IOrderPayCallback {

    /**
     * @param code 0 paid and verified, 1 cancelled, 2 failed, 3 already owned
     */
    void onOrderPayCallBack(int code);
}
