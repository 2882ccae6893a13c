/*
 * Helpers for account tests that find views by their id name, read and type text, read the latest
 * toast, and walk multi-screen login and linking flows. Each flow step calls SdkTestBase.screen,
 * which waits for the activity the SDK asked for and starts it, so steps must run in the order the
 * SDK opens its screens. googleLogin goes through the login menu, the Google sign-in result and
 * the welcome screen. linkToNewEmail goes from the user centre through the link menu, e-mail
 * binding, registration, confirmation and success, then back to a new user centre.
 */
package com.gs.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.gs.android.accountreg.activity.EmailRegConfirmActivity;
import com.gs.android.accountreg.activity.EmailRegistrationActivity;
import com.gs.android.googlelogin.GoogleLoginActivity;
import com.gs.android.usercenterlib.UserCenterActivity;
import com.gs.android.usercenterlib.UserCenterBindEmailActivity;
import com.gs.android.usercenterlib.UserCenterBindSuccessActivity;
import com.gs.android.usercenterlib.UserCenterTouristUpgradeMenuActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Steps through the login and user-centre screens that the account tests share. */
public abstract class AccountTestBase extends SdkTestBase {

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelt id reaches findViewById as 0.
     */
    protected static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    protected static View view(Activity screen, String id) {
        return screen.findViewById(id(screen, id));
    }

    /**
     * The cast needs a TextView or a subclass such as EditText or Button; an unknown id name ends
     * in a NullPointerException.
     */
    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    protected static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /** The text of the last toast, "" for none (ToastUtils shows it in a TextView of its own). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    /** The stand-in sign-in screen, started by GoogleLoginActivity, hands back the Google account googleId. */
    protected void signInWithGoogle(String googleId) {
        GoogleLoginActivity google = screen(GoogleLoginActivity.class);
        // Takes the startActivityForResult request off the Google screen's shadow so that its
        // intent can be answered below.
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        // Robolectric also records this request on the application, so it is popped here;
        // otherwise a later screen() call would take it for the SDK's next screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same sign-in intent
        // The result carries an account built from googleId and "code-" plus googleId, so googleId
        // "g1" gives "code-g1" as the second argument.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount(googleId, "code-" + googleId)));
    }

    /**
     * Returns the onLoginSuccess callback line that loginSuccess waits for after the welcome
     * screen.
     */
    protected String googleLogin(String googleId) {
        view(loginMenu(), "gs_layout_id_google_login").performClick();
        signInWithGoogle(googleId);
        return loginSuccess();
    }

    protected UserCenterActivity userCenter() {
        GameSDK.getInstance().userCenter("role-1", "Hero", "s1", "");
        UserCenterActivity screen = screen(UserCenterActivity.class);
        // The activity exists before its content is shown, so the helper waits until the root
        // layout is visible before callers read the grid.
        await(() -> view(screen, "gs_id_rl_root").getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Taps the user-centre menu item with that id (0 link, 1 password, 2 service, 3 delete, 4 logout). */
    protected static void tap(UserCenterActivity screen, long itemId) {
        GridView grid = (GridView) view(screen, "gs_id_user_center_gridview");
        // Matches on the adapter's item id, not on the position. On a grid whose ids are 0, 1, 3,
        // 4, itemId 4 clicks position 3.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemId(i) == itemId) {
                grid.performItemClick(null, i, itemId);
                return;
            }
        }
        // Fails the test when no position carries that id.
        throw new AssertionError("no menu item " + itemId);
    }

    /** The guest's link menu, opened from the user centre. */
    protected UserCenterTouristUpgradeMenuActivity linkMenu() {
        tap(userCenter(), 0);
        return screen(UserCenterTouristUpgradeMenuActivity.class);
    }

    /** Links the logged-in guest to a new e-mail account name@gmail.com; ends back in the user centre. */
    protected UserCenterActivity linkToNewEmail(String name, String pwd) {
        view(linkMenu(), "gs_layout_id_account_login").performClick();
        // The click handler is called directly with a null view, and it leads to the registration
        // screen taken next.
        screen(UserCenterBindEmailActivity.class).register(null);
        EmailRegistrationActivity registration = screen(EmailRegistrationActivity.class);
        type(registration, "gs_id_et_user", name);
        type(registration, "gs_id_et_pwd", pwd);
        registration.nextStep(null);
        screen(EmailRegConfirmActivity.class).nextStep(null);
        // The success screen's confirm handler leads back to the user centre. The wait below
        // repeats the one in userCenter, for the same reason.
        screen(UserCenterBindSuccessActivity.class).confirm(null);
        UserCenterActivity screen = screen(UserCenterActivity.class);
        await(() -> view(screen, "gs_id_rl_root").getVisibility() == View.VISIBLE);
        return screen;
    }
}
