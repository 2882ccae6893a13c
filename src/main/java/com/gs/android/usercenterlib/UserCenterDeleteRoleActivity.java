/*
 * Lets the signed-in user revoke their account after typing a confirmation keyword. submit
 * compares the typed text with a string resource, then sends the user's access key and uid to the
 * revoke endpoint on the login host. On success it clears the stored user, shows a toast, closes
 * every activity and reports the account as invalid. A failure only shows the server's message.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;

import java.util.Map;

public class UserCenterDeleteRoleActivity extends BaseActivity {

    /**
     * Bound in onCreate and read by submit, so onCreate must have run before a tap.
     */
    private EditText gsAccountDeleteKey;

    public void back(View view) {
        finish();
    }

    public void submit(View view) {
        String text = gsAccountDeleteKey.getText().toString();
        // The comparison uses String.equals with no trimming, so case differences or extra spaces
        // fail the match and show the prompt toast.
        if (!text.equals(getString(ResourceUtil.getStringId(this, "gs_string_delete_role_keyword")))) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_revoke_apply")));
            return;
        }

        User user = UserModel.getInstance().getUser();
        // With no current user there is no access key to send, so the tap is silently dropped.
        if (user == null) {
            return;
        }
        NetworkUtil.execute(Host.loginHost, "/gapi/client/revoke.account",
                ParamsBuilder.builder().newParam("access_key", user.getAccessKey())
                .newParam("cp_uid", user.getUid())
                .build(), new BasicHttpCallback(this) {
            @Override
            public void onRequestFailed(int errorCode, String msg, Map<String, Object> map) {
                ToastUtils.showToast(msg);
            }

            @Override
            public void onRequestSuccess(Map<String, Object> map) {
                // The local user is cleared before finishAll and onAccountInvalid, so the callback
                // runs with no current user stored.
                UserModel.getInstance().clearUser();
                ToastUtils.showToast(UserCenterDeleteRoleActivity.this.getString(ResourceUtil.getStringId(UserCenterDeleteRoleActivity.this, "gs_string_revoke_success")));
                UserCenterDeleteRoleActivity.this.finishAll();
                GSCallbackHelper.onAccountInvalid();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_user_center_role_delete"));
        gsAccountDeleteKey = findViewById(ResourceUtil.getId(this, "gs_account_delete_key"));

    }
}
