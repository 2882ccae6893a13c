/*
 * Sends a newly created game role to the login host and logs the outcome through
 * CollectionApi.createRole.
 */
package com.gs.android.base.task;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class CreateRoleTask {

    /**
     * 创建角色
     */
    public void createRole(final String roleId, final String roleName,
                           String cpServerId, String cpServerName) {
        // Values go into the map exactly as given. A null id or name is stored unchanged, and the
        // map is the request's only parameter source.
        Map<String, String> params = new HashMap<String, String>();
        params.put("role_id", roleId);
        params.put("role", roleName);
        params.put("cp_server_id", cpServerId);
        params.put("cp_server_name", cpServerName);

        NetworkUtil.execute(Host.loginHost, "/gapi/client/create.role", params,
                new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        // A success is logged with code 0 and an empty message. A failure forwards
                        // the server's code and message together with the same role id and name.
                        CollectionApi.createRole(true, roleId, roleName, 0,"");
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String,Object> data) {
                        CollectionApi.createRole(false, roleId, roleName, code,message);
                    }
                });
    }
}
