package com.gs.android.base.platform;

import com.gs.android.base.config.SDKLoader;
import com.gs.android.base.utils.ResourceUtil;

/**
 * Picks the platform named by the string resource game_sdk_platform ("8877", "9626" or "0914");
 * 8877 when it is absent or names another.
 */
public class PlatformFactory {
    private static final String PLATFORM_RES = "game_sdk_platform";

    public IPlatform getPlatForm() {
        String platform = ResourceUtil.getString(SDKLoader.applicationContext, PLATFORM_RES);
        if ("9626".equals(platform)) {
            return new Global9626();
        }
        if ("0914".equals(platform)) {
            return new Global0914();
        }
        return new Global8877();
    }
}
