/*
 * Sends the player's chosen server and role, with the session access key, to the login host's
 * notify.zone endpoint. Nothing is returned to the caller. The outcome only goes to CollectionApi
 * under the action "notify_zone": code 0 on success, or the server's error code and message on
 * failure.
 */
package com.gs.android.pay;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class NotifyZoneTask {

    public void notifyZone(String serverName, String roleId, String roleName,
                           String cpServerId, String cpServerName, String accessKey) {
        // All six values go into the request as given; null arguments are not filtered out here.
        Map<String, String> params = new HashMap<>();
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("access_key", accessKey);
        params.put("cp_server_id", cpServerId);
        params.put("cp_server_name", cpServerName);
        NetworkUtil.execute(Host.loginHost, "/gapi/client/notify.zone", params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> result) {
                CollectionApi.simpleLogWithAction("notify_zone", true, 0, "");
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg, Map<String, Object> result) {
                CollectionApi.simpleLogWithAction("notify_zone", false, errorCode, errorMsg);
            }
        });
    }
}
