package com.gs.android.aihelplib;

import android.app.Activity;
import android.content.Context;

import com.gs.android.base.service.IAiHelpService;
import com.gs.android.base.service.MessageCountArrivedCallback;

/**
 * Every method builds a new AIHelpManager, so this class keeps no state between calls.
 */
public class AiHelpServiceImpl implements IAiHelpService {
    /**
     * The Context overload does nothing. AIHelp is set up only through the Activity overload.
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
    public void showAllFAQSections(Activity activity, String faqId, String language, String uid, String serverId) {
        AIHelpManager manager = new AIHelpManager();
        manager.showAllFAQSections(activity, faqId, language, uid, serverId);
    }

    @Override
    public void updateUserInfo(String roleId, String roleName, String serverId, String serverName, String level,
                               String vipLevel) {
        AIHelpManager manager = new AIHelpManager();
        manager.updateUserInfo(roleId, roleName, serverId, serverName, level, vipLevel);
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
