/*
 * Exercises guest login end to end. The tests create a guest and resume it from the stored token,
 * from the login menu and from a picked key file. They also link a second guest to an existing
 * email account and resume the legacy guest record kept for the Global9626 platform. Each test
 * starts with initSdk and steps through the activities in the order the SDK opens them. Results
 * are read from the recorded success callback string, which the assertions expect to carry
 * login_type=3 for a guest and 0 for an account login.
 */
package com.gs.android.accountloginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.foreignsdk.base.api.model.TouristUserParceable;
import com.gs.android.AccountTestBase;
import com.gs.android.GameSDK;
import com.gs.android.accountloginlib.activity.CacheLoginActivity;
import com.gs.android.accountloginlib.activity.TouristSecondLoginActivity;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TouristUserModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.platform.Global9626;
import com.gs.android.base.widget.BaseTouristCacheLoginActivity;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.usercenterlib.UserCenterBindEmailActivity;
import com.gs.android.usercenterlib.UserCenterBindSuccessActivity;
import com.gs.android.usercenterlib.UserCenterTouristUpgradeMenuActivity;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class TouristLoginTest extends AccountTestBase {

    @Test
    public void newTouristLoginThenLoginResumesIt() {
        initSdk();
        String first = newTourist();
        User tourist = UserModel.getInstance().getUser();
        assertTrue(first, first.contains("login_type=3") && first.contains("uid=" + tourist.getUid()));
        // The guest's access key is what gets stored as the tourist token, and later logins use
        // that token to resume the guest.
        assertEquals(tourist.getAccessKey(), new SimpleDataModel(game).getTouristToken());

        // the next login resumes the stored session and asks once to link the guest
        callbacks.clear();
        GameSDK.getInstance().login();
        screen(CacheLoginActivity.class);
        // Passing null as the View argument calls the click handler directly to dismiss the link
        // prompt.
        screen(TouristSecondLoginActivity.class).skip(null);
        String second = loginSuccess();
        assertTrue(second, second.contains("login_type=3") && second.contains("uid=" + tourist.getUid()));

        // after a logout the menu's guest button resumes the stored guest key
        GameSDK.getInstance().logout();
        callbacks.clear();
        view(loginMenu(), "gs_layout_id_tourist_login").performClick();
        screen(CacheLoginActivity.class);
        String third = loginSuccess();
        assertTrue(third, third.contains("uid=" + tourist.getUid()));
    }

    @Test
    public void theUpgradePromptLinksTheTouristToAnExistingAccount() {
        initSdk();
        newTourist();
        // Links the first guest to a new email account so that the account exists; a second guest
        // is then linked to it.
        linkToNewEmail("carl", "secret123");
        GameSDK.getInstance().logout();
        newTourist();
        callbacks.clear();

        GameSDK.getInstance().login();
        screen(CacheLoginActivity.class);
        screen(TouristSecondLoginActivity.class).bindNow(null);
        view(screen(UserCenterTouristUpgradeMenuActivity.class), "gs_layout_id_account_login").performClick();
        UserCenterBindEmailActivity bind = screen(UserCenterBindEmailActivity.class);
        type(bind, "gs_id_et_username", "carl@gmail.com");
        // A wrong password comes first, to check that the bind screen reports the failure as a
        // toast and stays open for a retry.
        type(bind, "gs_id_et_pwd", "wrong123");
        bind.bindSubmit(null);
        await(() -> toast().equals("wrong account or password"));
        type(bind, "gs_id_et_pwd", "secret123");
        bind.bindSubmit(null);
        screen(UserCenterBindSuccessActivity.class).confirm(null);
        String login = loginSuccess();
        assertTrue(login, login.contains("login_type=0") && login.contains("username=carl@gmail.com"));
        // After linking, the stored guest token is empty, so a later login won't resume the guest.
        assertEquals("", new SimpleDataModel(game).getTouristToken());
    }

    @Test
    public void aSavedTouristFileLogsThatTouristIn() throws Exception {
        initSdk();
        newTourist();
        User tourist = UserModel.getInstance().getUser();
        GameSDK.getInstance().logout();
        // Clearing the token ensures the later login can only come from the picked file.
        new SimpleDataModel(game).putTouristToken("");

        LoginMenuActivity menu = loginMenu();
        // A file without a valid key: CacheLoginActivity opens, then finishes and shows a toast.
        pick(menu, "not a key\n");
        CacheLoginActivity wrong = screen(CacheLoginActivity.class);
        await(wrong::isFinishing);
        assertEquals("This file does not hold a valid guest account", toast());

        pick(menu, tourist.getAccessKey() + "\n");
        screen(CacheLoginActivity.class);
        screen(TouristSecondLoginActivity.class).skip(null);
        String login = loginSuccess();
        assertTrue(login, login.contains("uid=" + tourist.getUid()));
    }

    /** The document picker's answer: a file holding the guest key. */
    private static void pick(Activity menu, String content) throws Exception {
        File file = File.createTempFile("Guest_1001_", ".sea");
        Files.writeString(file.toPath(), content);
        // Feeds the file URI straight into the menu's onActivityResult with the picker's request
        // code, so no real document picker is needed.
        shadowOf(menu).callOnActivityResult(BaseTouristCacheLoginActivity.TOUR_FILE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void the9626PlatformResumesItsLegacyTouristOnce() throws Exception {
        initSdk();
        newTourist();
        User tourist = UserModel.getInstance().getUser();
        GameSDK.getInstance().logout();
        // The current platform is a static field on GameModel. Reflection swaps in Global9626, and
        // the finally block puts the previous value back so later tests keep their usual platform.
        Field platform = GameModel.class.getDeclaredField("currentPlatform");
        platform.setAccessible(true);
        Object own = platform.get(null);
        platform.set(null, new Global9626());
        try {
            // The legacy record is built from the first guest's key and uid and marked as logged
            // in.
            TouristUserParceable legacy = new TouristUserParceable();
            legacy.access_token = tourist.getAccessKey();
            legacy.uid = Long.parseLong(tourist.getUid());
            legacy.is_login = true;
            new TouristUserModel(game).putTouristUserinfo(legacy);
            callbacks.clear();

            GameSDK.getInstance().login();
            screen(CacheLoginActivity.class);
            screen(TouristSecondLoginActivity.class).skip(null);
            String login = loginSuccess();
            assertTrue(login, login.contains("login_type=3") && login.contains("uid=" + tourist.getUid()));
            // The legacy record is cleared once it has been used, so it resumes the guest only one
            // time.
            assertNull(new TouristUserModel(game).getTouristUserinfo());
        } finally {
            platform.set(null, own);
        }
    }
}
