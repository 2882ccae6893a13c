// Stand-in for the AIHelp SDK (net.aihelp): told the count of unread customer-service messages.
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int count);
}
