// Stand-in for the AIHelp SDK (net.aihelp): no network and no customer-service screens. Keeps what it is given in
// RECEIVED so a run can read it back (appKey, domain, appId, userConfig, shown = "allFAQSections"). Init finishes at
// once and the initialized callback runs on the main thread; unread-count polling reports unreadMessageCount once, on
// the main thread.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AIHelpSupport {
    public static final Map<String, Object> RECEIVED = Collections.synchronizedMap(new HashMap<String, Object>());
    /** The unread count the stand-in reports; a test may change it. */
    public static volatile int unreadMessageCount = 0;
    private static OnAIHelpInitializedCallback initializedCallback;
    private static boolean initialized;

    public static synchronized void init(Context context, String appKey, String domain, String appId) {
        RECEIVED.put("appKey", appKey);
        RECEIVED.put("domain", domain);
        RECEIVED.put("appId", appId);
        initialized = true;
        notifyInitialized();
    }

    public static synchronized void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized) {
            notifyInitialized();
        }
    }

    private static void notifyInitialized() {
        final OnAIHelpInitializedCallback callback = initializedCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAIHelpInitialized();
                }
            });
        }
    }

    public static void updateUserInfo(UserConfig userConfig) {
        RECEIVED.put("userConfig", userConfig);
    }

    public static void resetUserInfo() {
        RECEIVED.remove("userConfig");
    }

    public static void showAllFAQSections() {
        RECEIVED.put("shown", "allFAQSections");
    }

    public static void startUnreadMessageCountPolling(final OnMessageCountArrivedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessageCountArrived(unreadMessageCount);
            }
        });
    }
}
