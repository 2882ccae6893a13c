/*
 * Implements the support service interface by delegating each call to a newly created
 * AIHelpManager. This class keeps no manager between calls, so any state shared across calls must
 * live in AIHelpManager itself.
 */
package com.gs.android.aihelplib;

import android.app.Activity;
import android.content.Context;

import com.gs.android.base.service.IAiHelpService;
import com.gs.android.base.service.MessageCountArrivedCallback;

public class AiHelpServiceImpl implements IAiHelpService {
    /**
     * The Context overload does nothing; only the Activity overload creates a manager and
     * initializes it.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void init(Activity activity) {
        AIHelpManager manager = new AIHelpManager();
        manager.init(activity);
    }

    @Override
    public void showAllFAQSections(Activity activity, String userId, String userName, String serverId, String customData) {
        AIHelpManager manager = new AIHelpManager();
        manager.showAllFAQSections(activity, userId, userName, serverId, customData);
    }

    @Override
    public void updateUserInfo(String userId, String userName, String serverId, String customData, String userTags,
                               String token) {
        // All six values, token included, are handed to the manager unchanged.
        AIHelpManager manager = new AIHelpManager();
        manager.updateUserInfo(userId, userName, serverId, customData, userTags, token);
    }

    @Override
    public void resetUserInfo() {
        AIHelpManager manager = new AIHelpManager();
        manager.resetUserInfo();
    }

    @Override
    public void startUnreadMessageCountPolling(MessageCountArrivedCallback messageCountArrivedListener) {

        AIHelpManager manager = new AIHelpManager();
        manager.startUnreadMessageCountPolling(messageCountArrivedListener);
    }
}
