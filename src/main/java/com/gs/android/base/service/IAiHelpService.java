/*
 * Provider contract whose methods match AIHelpManager's: starting AIHelp, FAQ, user info and
 * unread-count polling.
 */
package com.gs.android.base.service;

import android.app.Activity;

import com.base.router.launcher.IProvider;

/**
 * Customer service (AIHelp) looked up through the Router by AiHelpService.
 */
public interface IAiHelpService extends IProvider {

    void init(Activity activity);

    void showAllFAQSections(Activity activity, String userId, String userName, String serverId, String customData);

    /**
     * AIHelpManager accepts the token but does not pass it on to AIHelp.
     */
    void updateUserInfo(String userId, String userName, String serverId, String customData, String userTags,
                        String token);

    void resetUserInfo();

    void startUnreadMessageCountPolling(MessageCountArrivedCallback callback);
}
