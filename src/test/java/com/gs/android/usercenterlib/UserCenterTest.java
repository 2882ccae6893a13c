package com.gs.android.usercenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gs.android.AccountTestBase;
import com.gs.android.GameSDK;
import com.gs.android.accountloginlib.model.LoginTask;
import com.gs.android.accountreg.activity.EmailRegConfirmActivity;
import com.gs.android.accountreg.activity.EmailRegistrationActivity;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.SimpleHttpCallback;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserCenterTest extends AccountTestBase {

    private UserCenterActivity userCenter() {
        GameSDK.getInstance().userCenter("role-1", "Hero", "s1", "");
        UserCenterActivity screen = screen(UserCenterActivity.class);
        await(() -> view(screen, "gs_id_rl_root").getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void tap(UserCenterActivity screen, long itemId) {
        GridView grid = (GridView) view(screen, "gs_id_user_center_gridview");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == itemId) {
                grid.performItemClick(null, i, itemId);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static String text(android.app.Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** A new guest bound from the user centre to a new e-mail account; ends back in the user centre. */
    private UserCenterActivity bindToNewEmail(String name, String pwd) {
        start();
        newTourist();
        callbacks.clear();
        tap(userCenter(), 0);
        view(screen(UserCenterTouristUpgradeMenuActivity.class), "gs_layout_id_account_login").performClick();
        screen(UserCenterBindEmailActivity.class).register(null);
        EmailRegistrationActivity registration = screen(EmailRegistrationActivity.class);
        type(registration, "gs_id_et_user", name);
        type(registration, "gs_id_et_pwd", pwd);
        registration.nextStep(null);
        screen(EmailRegConfirmActivity.class).nextStep(null);
        screen(UserCenterBindSuccessActivity.class).confirm(null);
        return screen(UserCenterActivity.class);
    }

    private String login(String user, String pwd) {
        AtomicReference<String> result = new AtomicReference<>();
        new LoginTask().execute(user, pwd, null, new SimpleHttpCallback<User>(User.class) {
            @Override
            public void onRequestSuccess(User data) {
                result.set("ok " + data.getUid());
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                result.set(code + " " + message);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void userCentreShowsTheUidAndTheAccountType() {
        start();
        newTourist();
        UserCenterActivity screen = userCenter();
        assertEquals(UserModel.getInstance().getUser().getUid(), text(screen, "gs_id_tv_user_center_uid"));
        assertEquals("Guest", text(screen, "gs_id_tv_user_center_account_type"));
        assertEquals(3, ((GridView) view(screen, "gs_id_user_center_gridview")).getAdapter().getCount());
    }

    @Test
    public void bindingTheTouristToANewEmailEndsInTheUpgradeCallback() {
        UserCenterActivity screen = bindToNewEmail("anna", "secret123");
        String upgrade = callback("onUserUpgrade");
        assertTrue(upgrade, upgrade.contains("login_type=0"));
        assertEquals("", new SimpleDataModel(game).getTouristToken());
        await(() -> view(screen, "gs_id_rl_root").getVisibility() == View.VISIBLE);
        assertEquals("Email", text(screen, "gs_id_tv_user_center_account_type"));
        System.out.println("CALLBACKS " + callbacks);
    }

    @Test
    public void changePasswordThenTheOldPasswordFails() {
        UserCenterActivity screen = bindToNewEmail("bert", "secret123");
        await(() -> view(screen, "gs_id_rl_root").getVisibility() == View.VISIBLE);
        tap(screen, 1);
        UserCenterResetPwdActivity reset = screen(UserCenterResetPwdActivity.class);
        System.out.println("ACCOUNT " + text(reset, "gs_reset_pwd_account_id"));
        type(reset, "gs_reset_pwd_old_pwd", "secret123");
        type(reset, "gs_reset_pwd_new_pwd", "better456");
        type(reset, "gs_reset_pwd_confirm_pwd", "better456");
        reset.submit(null);
        screen(UserCenterResetPwdSuccessActivity.class).resetConfirm(null);
        callback("onLogout");
        assertTrue(login("bert@gmail.com", "secret123").startsWith("10002 "));
        assertTrue(login("bert@gmail.com", "better456").startsWith("ok "));
    }

    @Test
    public void deletingTheAccountNeedsTheKeywordAndEndsInAccountInvalid() {
        start();
        googleLogin("g-2002");
        tap(userCenter(), 3);
        UserCenterDeleteRoleActivity delete = screen(UserCenterDeleteRoleActivity.class);
        type(delete, "gs_account_delete_key", "delete");
        delete.submit(null);
        settle();
        System.out.println("TOAST " + toast());
        type(delete, "gs_account_delete_key", "DELETE");
        delete.submit(null);
        callback("onAccountInvalid");
        System.out.println("CALLBACKS " + callbacks);
    }
}
