/*
 * Forwards each unread message count from the library to the static
 * AIHelpManager.onMessageCountArrived, together with the SDK callback given at construction.
 */
package com.gs.android.aihelplib;

import com.gs.android.base.service.MessageCountArrivedCallback;

import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public final class AIHelpMessageCountListener implements OnMessageCountArrivedCallback {
    public final MessageCountArrivedCallback callback;

    public AIHelpMessageCountListener(final MessageCountArrivedCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onMessageCountArrived(int count) {
        AIHelpManager.onMessageCountArrived(this.callback, count);
    }
}
