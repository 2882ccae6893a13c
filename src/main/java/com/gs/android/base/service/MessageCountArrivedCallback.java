package com.gs.android.base.service;

/**
 * Given by the game to GameSDK.startUnreadMessageCountPolling; receives the number of unread
 * customer service messages.
 */
public interface MessageCountArrivedCallback {

    void onMessageCountArrived(int count);
}
