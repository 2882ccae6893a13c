/*
 * Tests the user centre: what it shows for a tourist, linking a tourist to a new e-mail account,
 * changing the password and deleting the account. Screens are driven through AccountTestBase
 * helpers that tap grid items, type into fields and call the submit handlers directly. Results are
 * read from SDK callback strings, the saved tourist token, UserModel and the requests the server
 * recorded. The login helper sends an e-mail login outside any screen to find out which password
 * the server now accepts.
 */
package com.gs.android.usercenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.gs.android.AccountTestBase;
import com.gs.android.accountloginlib.model.LoginTask;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.SimpleHttpCallback;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserCenterTest extends AccountTestBase {

    /** e-mail login as EmailLoginActivity sends it: "ok" or the failure code. */
    private String login(String user, String pwd) {
        // Set from the callback and read after await, hence an AtomicReference.
        AtomicReference<String> result = new AtomicReference<>();
        // Success becomes "ok" and a failure its numeric code, so tests compare one string.
        new LoginTask().execute(user, pwd, null, new SimpleHttpCallback<User>(User.class) {
            @Override
            public void onRequestSuccess(User data) {
                result.set("ok");
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                result.set(String.valueOf(code));
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void userCentreShowsTheUidAndTheAccountType() {
        initSdk();
        newTourist();
        UserCenterActivity screen = userCenter();
        assertEquals(UserModel.getInstance().getUser().getUid(), text(screen, "gs_id_tv_user_center_uid"));
        assertEquals("Guest", text(screen, "gs_id_tv_user_center_account_type"));
        // A tourist's grid holds three items.
        assertEquals(3, ((GridView) view(screen, "gs_id_user_center_gridview")).getAdapter().getCount());
    }

    @Test
    public void linkingTheTouristToANewEmailEndsInTheUpgradeCallback() {
        initSdk();
        newTourist();
        String guest = UserModel.getInstance().getUser().getUid();
        UserCenterActivity screen = linkToNewEmail("anna", "secret123");
        String upgrade = callback("onUserUpgrade");
        // The upgrade keeps the guest's uid and reports login_type=0 for the e-mail account.
        assertTrue(upgrade, upgrade.contains("login_type=0") && upgrade.contains("uid=" + guest));
        // The tourist token is emptied once the tourist has become an e-mail account.
        assertEquals("", new SimpleDataModel(game).getTouristToken());
        assertEquals("Email", text(screen, "gs_id_tv_user_center_account_type"));
    }

    @Test
    public void changePasswordThenTheOldPasswordFails() {
        initSdk();
        newTourist();
        // Item 1 of the grid opens the password reset screen for the linked account.
        tap(linkToNewEmail("bert", "secret123"), 1);
        UserCenterResetPwdActivity reset = screen(UserCenterResetPwdActivity.class);
        // The account id shown is the linked name with "@gmail.com" added.
        assertEquals("bert@gmail.com", text(reset, "gs_reset_pwd_account_id"));
        type(reset, "gs_reset_pwd_old_pwd", "secret123");
        type(reset, "gs_reset_pwd_new_pwd", "better456");
        type(reset, "gs_reset_pwd_confirm_pwd", "better456");
        reset.submit(null);
        screen(UserCenterResetPwdSuccessActivity.class).resetConfirm(null);
        // Confirming the reset logs the user out, so UserModel holds no user.
        callback("onLogout");
        assertNull(UserModel.getInstance().getUser());
        // The old password is now refused with code 10002 while the new one logs in.
        assertEquals("10002", login("bert@gmail.com", "secret123"));
        assertEquals("ok", login("bert@gmail.com", "better456"));
    }

    @Test
    public void deletingTheAccountNeedsTheKeywordAndEndsInAccountInvalid() {
        initSdk();
        googleLogin("g-2002");
        // Item 3 of the grid opens account deletion for the Google user.
        tap(userCenter(), 3);
        UserCenterDeleteRoleActivity delete = screen(UserCenterDeleteRoleActivity.class);
        type(delete, "gs_account_delete_key", "delete");
        delete.submit(null);
        settle();
        // The keyword must be typed in capitals; lower case only shows a toast and sends no
        // revoke.account request.
        assertEquals("Please type DELETE to confirm", toast());
        assertTrue(server.received("/gapi/client/revoke.account").isEmpty());
        type(delete, "gs_account_delete_key", "DELETE");
        delete.submit(null);
        // The capitalised keyword revokes the account, which ends in onAccountInvalid and clears
        // the user.
        callback("onAccountInvalid");
        assertNull(UserModel.getInstance().getUser());
    }
}
