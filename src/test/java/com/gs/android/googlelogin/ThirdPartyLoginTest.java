package com.gs.android.googlelogin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.gs.android.AccountTestBase;
import com.gs.android.appleloginlib.AppleLoginActivity;
import com.gs.android.appleloginlib.AppleLoginWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyLoginTest extends AccountTestBase {

    @Test
    public void googleLoginWithTheStandInAccountLogsInWithType1() {
        start();
        String login = googleLogin("g-1001");
        assertTrue(login, login.contains("login_type=1"));
        System.out.println("CALLBACKS " + callbacks);
    }

    @Test
    public void appleLoginThroughTheRedirectLogsInWithType5() throws Exception {
        start();
        view(loginMenu(), "gs_layout_id_apple_login").performClick();
        AppleLoginActivity apple = screen(AppleLoginActivity.class);
        ShadowActivity.IntentForResult web = shadowOf(apple).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same web screen
        AppleLoginWebActivity page = Robolectric.buildActivity(AppleLoginWebActivity.class, web.intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) view(page, "gs_layout_id_web_view")).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("URL " + url);
        // the stand-in server plays Apple's authorize page: signing in there leads to the redirect URL
        String html = new String(new URL(server.url() + "/auth/authorize" + url.substring(url.indexOf('?')).replace(" ", "%20"))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        System.out.println("LINK " + link.group(1));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        assertTrue(page.isFinishing());
        shadowOf(apple).receiveResult(web.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        String login = loginSuccess();
        assertTrue(login, login.contains("login_type=5"));
        System.out.println("CALLBACKS " + callbacks);
    }
}
