package com.gs.android.aihelplib;

import android.app.Activity;
import android.content.Context;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.service.MessageCountArrivedCallback;
import com.gs.android.base.utils.LogUtils;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import java.util.Map;

/**
 * Wraps the AIHelp SDK. init fetches the game's AIHelp keys from the customer service host and
 * then starts AIHelp; the other calls go straight to AIHelpSupport, which keeps the state.
 */
public class AIHelpManager {
    private final String TAG = getClass().getSimpleName();

    public void init(Activity activity) {
        final Context context = activity.getApplicationContext();
        NetworkUtil.execute(Host.configAiHelpCsHost, "/gapi/client/aihelp.config", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data == null) {
                    CollectionApi.getAIhelpConfig(false, -1, "data is null");
                    return;
                }
                CollectionApi.getAIhelpConfig(true, 0, "");
                AIHelpSupport.setOnAIHelpInitializedCallback(new AIHelpInitListener(AIHelpManager.this));
                AIHelpSupport.init(context, (String) data.get("app_key"), (String) data.get("domain"),
                        (String) data.get("app_id"));
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                LogUtils.d(TAG, "aihelp config failed,code=" + code + ",message:" + message);
                CollectionApi.getAIhelpConfig(false, code, message);
            }
        });
    }

    /**
     * Sets the user first, so the conversation opened from the FAQ carries it.
     */
    public void showAllFAQSections(Activity activity, String userId, String userName, String serverId, String customData) {
        updateUserInfo(userId, userName, serverId, customData, "", "");
        AIHelpSupport.showAllFAQSections();
    }

    /**
     * The token is not passed on: AIHelp takes no token with the user.
     */
    public void updateUserInfo(String userId, String userName, String serverId, String customData, String userTags,
                               String token) {
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(userId)
                .setUserName(userName)
                .setServerId(serverId)
                .setCustomData(customData)
                .setUserTags(userTags)
                .build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

    public void resetUserInfo() {
        AIHelpSupport.resetUserInfo();
    }

    public void startUnreadMessageCountPolling(MessageCountArrivedCallback callback) {
        AIHelpSupport.startUnreadMessageCountPolling(new AIHelpMessageCountListener(callback));
    }

    /**
     * AIHelp finished its own setup (called by AIHelpInitListener).
     */
    static void onAIHelpInitialized(AIHelpManager manager) {
        LogUtils.d(manager.TAG, "aihelp_init_succeed");
    }

    /**
     * Unread message count from AIHelp, handed to the game unchanged (called by
     * AIHelpMessageCountListener).
     */
    static void onMessageCountArrived(MessageCountArrivedCallback callback, int count) {
        callback.onMessageCountArrived(count);
    }
}
