/*
 * Drives Google and Apple sign-in from the login menu and links a Google account to a tourist,
 * using the screen helpers of AccountTestBase and Robolectric shadows. Robolectric does not run an
 * activity started for a result, so each test takes the intent an activity started and either
 * hands a result back with receiveResult or builds the started activity itself. Outcomes are read
 * from the SDK callback strings, toast and dialog texts, the saved tourist token and the requests
 * the server recorded.
 */
package com.gs.android.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gs.android.AccountTestBase;
import com.gs.android.GameSDK;
import com.gs.android.appleloginlib.AppleLoginActivity;
import com.gs.android.appleloginlib.AppleLoginWebActivity;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.usercenterlib.UserCenterActivity;
import com.gs.android.usercenterlib.UserCenterBindSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;

public class ThirdPartyLoginTest extends AccountTestBase {

    @Test
    public void googleLoginWithTheStandInAccountLogsInWithType1() {
        initSdk();
        // closing the sign-in screen without an account cancels the login
        LoginMenuActivity menu = loginMenu();
        view(menu, "gs_layout_id_google_login").performClick();
        GoogleLoginActivity google = screen(GoogleLoginActivity.class);
        // The sign-in screen's own request is answered with RESULT_CANCELED and no data, as when
        // the user backs out without picking an account.
        shadowOf(google).receiveResult(shadowOf(google).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The same start is also queued on the application and is drained, so later reads of that
        // queue see only new starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the sign-in intent
        assertEquals("Authorization cancelled", toast());
        assertTrue(google.isFinishing());
        menu.finish();

        String login = googleLogin("g-1001");
        // Google logins report login_type=1.
        assertTrue(login, login.contains("login_type=1"));
        List<StandinServer.Recorded> sent = server.received("/gapi/client/sns.login");
        // The last sns.login request is the one this login sent, since earlier requests stay in
        // the record; its third_access_token is the account passed in.
        assertEquals("g-1001", sent.get(sent.size() - 1).params().get("third_access_token"));
    }

    @Test
    public void appleLoginThroughTheRedirectLogsInWithType5() throws Exception {
        initSdk();
        view(loginMenu(), "gs_layout_id_apple_login").performClick();
        AppleLoginActivity apple = screen(AppleLoginActivity.class);
        ShadowActivity.IntentForResult web = shadowOf(apple).getNextStartedActivityForResult();
        // Drained as in the Google test, so the application's queue holds no stale start.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same web screen
        // The web screen is built from the very intent AppleLoginActivity started, so it gets the
        // same extras.
        AppleLoginWebActivity page = Robolectric.buildActivity(AppleLoginWebActivity.class, web.intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) view(page, "gs_layout_id_web_view")).getChildAt(0);
        // The authorize URL the page loaded; only its query string from '?' on is reused against
        // the server, with spaces written as %20 so it fits in the HTTP request line.
        String url = shadowOf(webView).getLastLoadedUrl();
        // the stand-in server plays Apple's authorize page; signing in there follows a link to the redirect URL
        String html = new String(new URL(server.url() + "/auth/authorize" + url.substring(url.indexOf('?')).replace(" ", "%20"))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // true from shouldOverrideUrlLoading means the client took the redirect itself instead of
        // letting the WebView load it, and handling it finishes the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        assertTrue(page.isFinishing());
        // The page's result code and intent go back to AppleLoginActivity as the framework would
        // return them.
        shadowOf(apple).receiveResult(web.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        String login = loginSuccess();
        // Apple logins report login_type=5.
        assertTrue(login, login.contains("login_type=5"));
    }

    @Test
    public void aGoogleAccountLinksOneTouristOnly() {
        initSdk();
        newTourist();
        view(linkMenu(), "gs_layout_id_google_login").performClick();
        signInWithGoogle("g-3003");
        screen(UserCenterBindSuccessActivity.class).confirm(null);
        screen(UserCenterActivity.class);
        String upgrade = callback("onUserUpgrade");
        assertTrue(upgrade, upgrade.contains("login_type=1"));
        // Linking turns the tourist into a Google account, so the saved tourist token is emptied.
        assertEquals("", new SimpleDataModel(game).getTouristToken());

        GameSDK.getInstance().logout();
        newTourist();
        view(linkMenu(), "gs_layout_id_google_login").performClick();
        signInWithGoogle("g-3003");
        settle();
        // The second tourist's link to the same Google account fails, and the latest dialog
        // carries the conflict message.
        Dialog conflict = ShadowDialog.getLatestDialog();
        assertEquals("This account already has game data. Please link another account.",
                ((TextView) conflict.findViewById(id(game, "gs_id_message_dialog_message"))).getText().toString());
        // The failed link leaves the new tourist's token in place.
        assertTrue(new SimpleDataModel(game).getTouristToken().length() > 0);
    }
}
