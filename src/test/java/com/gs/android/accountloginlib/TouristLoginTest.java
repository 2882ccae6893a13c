package com.gs.android.accountloginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gs.android.AccountTestBase;
import com.gs.android.GameSDK;
import com.gs.android.accountloginlib.activity.CacheLoginActivity;
import com.gs.android.accountloginlib.activity.TouristSecondLoginActivity;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.widget.BaseTouristCacheLoginActivity;
import com.gs.android.menu.LoginMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class TouristLoginTest extends AccountTestBase {

    @Test
    public void newTouristLoginThenLoginResumesItWithTheUpgradePrompt() {
        start();
        String first = newTourist();
        User tourist = UserModel.getInstance().getUser();
        assertTrue(first, first.contains("login_type=3") && first.contains("uid=" + tourist.getUid()));
        assertEquals(tourist.getAccessKey(), new SimpleDataModel(game).getTouristToken());

        callbacks.clear();
        GameSDK.getInstance().login();
        screen(CacheLoginActivity.class);
        TouristSecondLoginActivity prompt = screen(TouristSecondLoginActivity.class);
        prompt.skip(null);
        String second = loginSuccess();
        assertTrue(second, second.contains("login_type=3") && second.contains("uid=" + tourist.getUid()));
        System.out.println("CALLBACKS " + callbacks);
    }

    @Test
    public void aSavedTouristFileLogsThatTouristIn() throws Exception {
        start();
        newTourist();
        User tourist = UserModel.getInstance().getUser();
        GameSDK.getInstance().logout();
        new SimpleDataModel(game).putTouristToken("");
        callbacks.clear();

        LoginMenuActivity menu = loginMenu();
        pick(menu, "not a key\n");
        CacheLoginActivity wrong = screen(CacheLoginActivity.class);
        await(() -> wrong.isFinishing());
        System.out.println("TOAST " + toast());

        pick(menu, tourist.getAccessKey() + "\n");
        screen(CacheLoginActivity.class);
        screen(TouristSecondLoginActivity.class).skip(null);
        String login = loginSuccess();
        assertTrue(login, login.contains("uid=" + tourist.getUid()));
        System.out.println("CALLBACKS " + callbacks);
    }

    private void pick(Activity menu, String content) throws Exception {
        File file = File.createTempFile("Guest_1001_", ".sea");
        Files.writeString(file.toPath(), content);
        shadowOf(menu).callOnActivityResult(BaseTouristCacheLoginActivity.TOUR_FILE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }
}
