package com.gs.android.base.web;

/**
 * Page events of the web pay and service pages, called from the JS bridge thread.
 */
public interface JsBridgeCallBack {

    void onGetParams();

    void onPayResponse(int type, String message);

    void onShowCloseButton(boolean isShow);
}
