/*
 * Exposes three on/off feature flags read from app string resources. They are loaded once, on the
 * first getInstance call, and stay fixed for the life of the process. A flag is true only for the
 * exact string "1"; a null resource value or any other text reads as false.
 */
package com.gs.android.base.config;

import com.gs.android.base.utils.ResourceUtil;

public class LocalConfigManager {

    /**
     * volatile makes the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile LocalConfigManager instance;

    private final String mShowGameItems;
    private final String mShowAgreementView;
    private final String mNotifyPermissionAutoRequest;

    /**
     * Reads through SDKLoader.applicationContext, so the values come from whatever that context
     * held on first access.
     */
    private LocalConfigManager() {
        mShowGameItems = ResourceUtil.getString(SDKLoader.applicationContext, "game_sdk_game_items_enable");
        mShowAgreementView = ResourceUtil.getString(SDKLoader.applicationContext, "game_sdk_user_agreement_enable");
        mNotifyPermissionAutoRequest = ResourceUtil.getString(SDKLoader.applicationContext, "gs_notify_permission_auto_request");
    }

    public static LocalConfigManager getInstance() {
        if (instance == null) {
            synchronized (LocalConfigManager.class) {
                if (instance == null) {
                    instance = new LocalConfigManager();
                }
            }
        }
        return instance;
    }

    public boolean isShowGameItems() {
        return "1".equals(mShowGameItems);
    }

    public boolean isShowAgreementView() {
        return "1".equals(mShowAgreementView);
    }

    public boolean isAutoRequestNotifyPermission() {
        return "1".equals(mNotifyPermissionAutoRequest);
    }

    public String getShowGameItems() {
        return mShowGameItems;
    }

    public String getShowAgreementView() {
        return mShowAgreementView;
    }

}
