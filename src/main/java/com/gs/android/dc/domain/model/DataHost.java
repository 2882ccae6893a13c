package com.gs.android.dc.domain.model;

import android.content.Context;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.ResourceUtil;

/**
 * Comma-separated base URLs of the data collection server, read from string resources. SchemaHostList
 * takes its starting lists from here.
 */
public class DataHost {
    public static String dataHttpHost;
    public static String dataHttpsHost;

    /**
     * On the 0914 platform the shared api hosts are used (the request paths then carry the
     * "/heartbeat" prefix) and there is no http list.
     */
    public static void init(Context context) {
        if (GameModel.getCurrentPlatform().is0914PlatForm()) {
            dataHttpHost = "";
            dataHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_api_host"));
        } else {
            dataHttpHost = context.getString(ResourceUtil.getStringId(context, "gs_string_dc_http_host"));
            dataHttpsHost = context.getString(ResourceUtil.getStringId(context, "gs_string_dc_https_host"));
        }
    }
}
