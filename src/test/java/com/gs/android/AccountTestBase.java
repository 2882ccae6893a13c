package com.gs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.gs.android.base.model.UserModel;
import com.gs.android.googlelogin.GoogleLoginActivity;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Steps of the login screens that the account tests share. */
public abstract class AccountTestBase extends SdkTestBase {

    /** init, with no account left from an earlier test of the class. */
    protected void start() {
        initSdk();
        UserModel.getInstance().clearUser();
    }

    protected static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    protected static View view(Activity screen, String id) {
        return screen.findViewById(id(screen, id));
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /** Waits until the SDK asks for the next screen, then starts it. */
    protected <T extends Activity> T screen(Class<T> type) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextScreen(type);
    }

    protected LoginMenuActivity loginMenu() {
        GameSDK.getInstance().login();
        return screen(LoginMenuActivity.class);
    }

    /** The text of the last toast (ToastUtils shows it in a TextView of its own). */
    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The welcome screen reports the login to the game after 3 s. */
    protected String loginSuccess() {
        screen(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return callback("onLoginSuccess");
    }

    /** A new guest: the menu's guest button, then OK in the confirm dialog. */
    protected String newTourist() {
        LoginMenuActivity menu = loginMenu();
        view(menu, "gs_layout_id_tourist_login").performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(id(menu, "gs_id_message_dialog_ok")).performClick();
        return loginSuccess();
    }

    /** Google login from the menu; the stand-in sign-in screen hands back the Google account googleId. */
    protected String googleLogin(String googleId) {
        view(loginMenu(), "gs_layout_id_google_login").performClick();
        GoogleLoginActivity google = screen(GoogleLoginActivity.class);
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same sign-in intent
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount(googleId, "code-" + googleId)));
        return loginSuccess();
    }
}
