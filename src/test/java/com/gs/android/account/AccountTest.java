/*
 * Exercises the account flows end to end: e-mail registration and login, cached login, password
 * reset, logout and account switch, a human check, the agreement prompt, offline cached login, and
 * restoring a deleted account. Each test calls initSdk, then walks the screens with screen(),
 * typing into fields and tapping views found by id name or by the label string they show. Outcomes
 * are read from the callbacks list with value() and from the requests the server recorded with
 * last(). After each test the user is logged out and the server's agreement version and human
 * check are reset, because the server is static and shared by every test in the class.
 */
package com.gs.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.accountloginlib.activity.CacheLoginActivity;
import com.gs.android.accountloginlib.activity.EmailLoginActivity;
import com.gs.android.accountreg.activity.EmailRegConfirmActivity;
import com.gs.android.accountreg.activity.EmailRegSuccessActivity;
import com.gs.android.accountreg.activity.EmailRegistrationActivity;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.web.CustomerServiceJSBridge;
import com.gs.android.forgetpwdlib.activity.ForgetEmailPwdActivity;
import com.gs.android.forgetpwdlib.activity.ForgetEmailPwdCaptchaConfirmActivity;
import com.gs.android.forgetpwdlib.activity.ForgetPwdResetPwdActivity;
import com.gs.android.forgetpwdlib.activity.ForgetPwdResetSuccessActivity;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;
import com.gs.android.weblib.AgreementTipActivity;
import com.gs.android.weblib.recaptcha.RecaptchaActivitySmall;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;

/** The account jobs, driven through GameSDK and the screens against the stand-in server. */
public class AccountTest extends SdkTestBase {

    @After
    public void leave() {
        GameSDK.getInstance().logout(); // also stops a background re-login
        // A test may set the agreement version or the human-check path on the shared server, so
        // both are reset here.
        server.agreementVersion("").humanCheck(null);
    }

    static void type(Activity screen, String id, String text) {
        EditText edit = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        edit.setText(text);
    }

    /** Taps the view with that id name, or else the clickable view that shows the string of that name. */
    static void tap(Activity screen, String name) {
        // For an unknown id name getIdentifier gives 0, and the tap falls back to the label. The
        // whole window is searched for a clickable TextView whose text equals the string resource
        // of the same name, such as "gs_string_next".
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        View view = id != 0 ? screen.findViewById(id) : null;
        if (view == null) {
            view = find(screen.getWindow().getDecorView(), v -> v instanceof TextView && v.isClickable()
                    && screen.getString(screen.getResources().getIdentifier(name, "string", screen.getPackageName()))
                    .contentEquals(((TextView) v).getText()));
        }
        assertNotNull(name, view);
        // performClick returns false when no click listener ran, so a tap that did nothing fails
        // the test. settle then lets any request or screen change it started finish.
        assertTrue(name, view.performClick());
        settle();
    }

    /**
     * Depth-first, testing a view before its children, so the first match in layout order is
     * returned, or null when none matches.
     */
    static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user waits on the Welcome screen, which reports the login after 3 s; gives that report. */
    private String welcome() {
        // The list is cleared so that callback() returns this login's report and not one from an
        // earlier login in the same test.
        callbacks.clear();
        screen(WelcomeActivity.class);
        // The welcome delay runs on the main looper's clock, so idling it for 3 s fires the report
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return callback("onLoginSuccess");
    }

    /** A user's pause: the login screen ignores a tap within 3 s of the last (by the wall clock). */
    private static void pause() throws InterruptedException {
        // This guard uses real time, so the test sleeps 3.1 s, just past the 3 s window.
        Thread.sleep(3100);
    }

    /** The text of the latest toast (the SDK's toasts show it in their own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when there is no toast, so an await comparing the text simply keeps
        // waiting.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The login screen, reached from login() through the menu. */
    private EmailLoginActivity loginScreen() {
        GameSDK.getInstance().login();
        tap(screen(LoginMenuActivity.class), "gs_layout_id_account_login");
        return screen(EmailLoginActivity.class);
    }

    /** Registers name + the first suffix of the config (@gmail.com), up to the OK of the success screen. */
    private void signUp(String name, String pwd) {
        // There is no view with id "gs_string_register", so tap finds the register link by its
        // label.
        tap(loginScreen(), "gs_string_register");
        EmailRegistrationActivity registration = screen(EmailRegistrationActivity.class);
        type(registration, "gs_id_et_user", name);
        type(registration, "gs_id_et_pwd", pwd);
        tap(registration, "gs_string_next");
        tap(screen(EmailRegConfirmActivity.class), "gs_string_next");
        tap(screen(EmailRegSuccessActivity.class), "gs_string_ok");
    }

    /** signUp, then the Welcome screen; gives onLoginSuccess. */
    private String register(String name, String pwd) {
        signUp(name, pwd);
        return welcome();
    }

    private static void submit(EmailLoginActivity login, String user, String pwd) {
        type(login, "gs_id_et_username", user);
        type(login, "gs_id_et_pwd", pwd);
        tap(login, "gs_string_login");
    }

    private static String value(String callback, String key) {
        // Pulls key=value out of a callback line holding, for example, "{uid=42, login_type=0}".
        // The value ends at the next comma or closing brace, and \b keeps "uid" from matching
        // inside "cp_uid".
        Matcher m = Pattern.compile("\\b" + key + "=([^,}]*)").matcher(callback);
        assertTrue(callback, m.find());
        return m.group(1);
    }

    private static String last(String path, String param) {
        List<StandinServer.Recorded> sent = server.received(path);
        // Gives the parameter of the most recent request at that path, and fails with an index
        // error when none was recorded.
        return sent.get(sent.size() - 1).params().get(param);
    }

    /** A request the test sends as the SDK would, e.g. what another device or screen does to the account. */
    private static void post(String path, Map<String, String> params) {
        AtomicBoolean done = new AtomicBoolean();
        // Sent to loginHost as the SDK would send it. A failed request throws an AssertionError
        // from the callback, and done stays false.
        NetworkUtil.execute(Host.loginHost, path, params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                done.set(true);
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                throw new AssertionError(code + " " + message);
            }
        });
        await(done::get);
    }

    @Test
    public void registerThenLogInWithTheEmailThenByTheCachedKey() {
        initSdk();
        // Registering also logs in, so that session is ended before the e-mail login is tried.
        String uid = value(register("alice", "secret1"), "uid");
        GameSDK.getInstance().logout();

        EmailLoginActivity login = loginScreen();
        type(login, "gs_id_et_username", "alice@gmail.com");
        type(login, "gs_id_et_pwd", "secret1");
        ((CheckBox) login.findViewById(login.getResources().getIdentifier("gs_id_remb_pwd", "id",
                login.getPackageName()))).setChecked(true);
        tap(login, "gs_string_login");
        String loggedIn = welcome();
        assertEquals(uid, value(loggedIn, "uid"));
        assertEquals("0", value(loggedIn, "login_type"));

        // The count taken beforehand lets the test require exactly one new cache.login request.
        int cacheLogins = server.received("/gapi/client/cache.login").size();
        GameSDK.getInstance().login();
        // With a saved session, login() opens the cached-login screen instead of the menu.
        screen(CacheLoginActivity.class);
        assertEquals(uid, value(welcome(), "uid"));
        assertEquals(cacheLogins + 1, server.received("/gapi/client/cache.login").size());

        // the remembered account and password fill the login screen
        GameSDK.getInstance().logout();
        login = loginScreen();
        assertEquals("alice@gmail.com", ((EditText) login.findViewById(login.getResources()
                .getIdentifier("gs_id_et_username", "id", login.getPackageName()))).getText().toString());
        assertEquals("secret1", ((EditText) login.findViewById(login.getResources()
                .getIdentifier("gs_id_et_pwd", "id", login.getPackageName()))).getText().toString());
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyRequest() {
        initSdk();
        EmailLoginActivity login = loginScreen();
        // The rsa request count from before the submit shows the empty name was refused on the
        // device: no key request means no login attempt.
        int keys = server.received("/gapi/client/rsa").size();
        submit(login, "", "secret");
        assertEquals(login.getString(login.getResources().getIdentifier("gs_string_login_input_username_check", "string",
                login.getPackageName())), toast());
        assertEquals("no key was asked for, so no login either", keys, server.received("/gapi/client/rsa").size());
    }

    @Test
    public void resetThePasswordThenTheOldOneFailsAndTheNewOneLogsIn() throws Exception {
        initSdk();
        String uid = value(register("carol", "oldpass1"), "uid");
        GameSDK.getInstance().logout();

        EmailLoginActivity login = loginScreen();
        tap(login, "gs_id_find_pwd");
        ForgetEmailPwdActivity forget = screen(ForgetEmailPwdActivity.class);
        // The forgot-password screen loads a captcha image. The last image's name, without
        // "/captcha/" and ".png", is what captchaText takes; "/captcha/abc.png" gives "abc".
        await(() -> server.received().stream().anyMatch(r -> r.path().startsWith("/captcha/")));
        String image = server.received().stream().filter(r -> r.path().startsWith("/captcha/")).reduce((a, b) -> b).get().path();
        String captcha = server.captchaText(image.substring("/captcha/".length(), image.length() - ".png".length()));
        type(forget, "gs_id_et_user", "carol@gmail.com");
        type(forget, "gs_id_et_captcha", captcha);
        tap(forget, "gs_string_next");
        tap(screen(ForgetEmailPwdCaptchaConfirmActivity.class), "gs_string_next");
        ForgetPwdResetPwdActivity reset = screen(ForgetPwdResetPwdActivity.class);
        type(reset, "gs_id_pwd1", "newpass2");
        type(reset, "gs_id_pwd2", "newpass2");
        tap(reset, "gs_string_ok");
        tap(screen(ForgetPwdResetSuccessActivity.class), "gs_string_ok");

        login = screen(EmailLoginActivity.class);
        callbacks.clear();
        submit(login, "carol@gmail.com", "oldpass1");
        // A wrong password brings the server's message back as a toast, and no login callback
        // follows.
        await(() -> "wrong account or password".equals(toast()));
        assertFalse(GameSDK.getInstance().isLogin());
        assertFalse(callbacks.toString(), callbacks.stream().anyMatch(c -> c.startsWith("onLoginSuccess")));

        // Without the pause, this tap would fall within the login screen's 3 s guard and be
        // ignored.
        pause();
        submit(login, "carol@gmail.com", "newpass2");
        assertEquals(uid, value(welcome(), "uid"));
    }

    @Test
    public void logoutSwitchAccountUserInfoNotifyZoneAndCreateRole() {
        initSdk();
        GameSDK.getInstance().userInfo();
        // Before any login, userInfo fails with code 10.
        assertTrue(callback("onGetUserInfoFailure").startsWith("onGetUserInfoFailure [10, "));

        String uid = value(register("dave", "secret4"), "uid");
        String key = UserModel.getInstance().getUser().getAccessKey();
        GameSDK.getInstance().userInfo();
        String info = callback("onGetUserInfoSuccess");
        assertEquals(uid, value(info, "uid"));
        assertEquals(key, value(info, "access_token"));
        assertEquals("0", value(info, "login_type"));

        GameSDK.getInstance().notifyZone("Server 1", "r1", "Hero", "s1", "Server 1");
        GameSDK.getInstance().createRole("r2", "Mage", "s1", "Server 1");
        // Each request is awaited by its role id before the fields of the latest one are read.
        await(() -> server.received("/gapi/client/create.role").stream().anyMatch(r -> "r2".equals(r.params().get("role_id"))));
        assertEquals(uid, last("/gapi/client/create.role", "uid"));
        assertEquals("Mage", last("/gapi/client/create.role", "role"));
        await(() -> server.received("/gapi/client/notify.zone").stream().anyMatch(r -> "r1".equals(r.params().get("role_id"))));
        assertEquals(key, last("/gapi/client/notify.zone", "access_key"));

        GameSDK.getInstance().logout();
        callback("onLogout");
        assertFalse(GameSDK.getInstance().isLogin());
        await(() -> server.received("/gapi/client/logout").stream().anyMatch(r -> key.equals(r.params().get("access_key"))));

        submit(loginScreen(), "dave@gmail.com", "secret4");
        welcome();
        // switchAccount must send no further logout request, so the count taken here is still the
        // same after the menu opens.
        int logouts = server.received("/gapi/client/logout").size();
        GameSDK.getInstance().switchAccount();
        callback("onSwitchAccount");
        assertFalse(GameSDK.getInstance().isLogin());
        screen(LoginMenuActivity.class);
        assertEquals(logouts, server.received("/gapi/client/logout").size());
    }

    /** Requests read the user on their own threads: a logout meanwhile still leaves no user. */
    @Test
    public void aLogoutHoldsWhileAnotherThreadReadsTheUser() throws Exception {
        initSdk();
        User tourist = touristOnServer();
        AtomicBoolean done = new AtomicBoolean();
        // Reads the user in a tight loop so that getUser runs while the main thread saves the user
        // and logs out 200 times. isLogin must be false after each logout.
        Thread reader = new Thread(() -> {
            while (!done.get()) {
                UserModel.getInstance().getUser();
            }
        });
        reader.start();
        try {
            for (int i = 0; i < 200; i++) {
                UserModel.getInstance().saveUser(tourist);
                GameSDK.getInstance().logout();
                assertFalse(GameSDK.getInstance().isLogin());
            }
        } finally {
            done.set(true);
            reader.join();
        }
    }

    @Test
    public void aHumanCheckAnswerOpensTheCheckThenTheLoginIsSentAgainWithTheTicket() throws Exception {
        initSdk();
        String uid = value(register("erin", "secret5"), "uid");
        GameSDK.getInstance().logout();
        // The login path is passed to the server's humanCheck, and the next login opens
        // RecaptchaActivitySmall.
        server.humanCheck("/gapi/client/login");

        submit(loginScreen(), "erin@gmail.com", "secret5");
        RecaptchaActivitySmall check = screen(RecaptchaActivitySmall.class);
        WebView web = check.findViewById(check.getResources().getIdentifier("gs_layout_id_customWebView", "id",
                check.getPackageName()));
        String page;
        // Robolectric runs no page script, so the test fetches the page from the WebView's last
        // loaded URL to read the bridge name and ticket.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the page's script: gsJsBridge.recaptchaSuccess('<ticket>')
        Matcher call = Pattern.compile("(\\w+)\\.recaptchaSuccess\\('(\\w+)'\\)").matcher(page);
        assertTrue(page, call.find());
        ((CustomerServiceJSBridge) shadowOf(web).getJavascriptInterface(call.group(1))).recaptchaSuccess(call.group(2));
        settle();

        assertEquals(uid, value(welcome(), "uid"));
        List<StandinServer.Recorded> logins = server.received("/gapi/client/login");
        // The second-to-last login, which met the check, carried no ticket; the resend after the
        // check carries it.
        assertEquals(null, logins.get(logins.size() - 2).params().get("ticket"));
        assertEquals(call.group(2), last("/gapi/client/login", "ticket"));
    }

    @Test
    public void anUnreadAgreementIsShownAfterLoginAndRefusingItLogsOut() {
        initSdk();
        // With agreement version "7" set, the login after sign-up stops at AgreementTipActivity.
        server.agreementVersion("7");
        signUp("fay", "secret6");
        tap(screen(AgreementTipActivity.class), "gs_string_refuse");
        // Refusing the agreement reports onLoginFailure with code 4 and leaves no user logged in.
        assertTrue(callback("onLoginFailure").startsWith("onLoginFailure [4, "));
        assertFalse(GameSDK.getInstance().isLogin());

        submit(loginScreen(), "fay@gmail.com", "secret6");
        tap(screen(AgreementTipActivity.class), "gs_string_agree");
        String uid = value(welcome(), "uid");
        // read once: the next login goes straight on
        GameSDK.getInstance().login();
        screen(CacheLoginActivity.class);
        assertEquals(uid, value(welcome(), "uid"));
    }

    @Test
    public void offlineTheCachedLoginKeepsTheLocalSession() throws Exception {
        initSdk();
        String uid = value(register("gina", "secret7"), "uid");
        List<String> live = new ArrayList<>(Host.loginHost);
        String dead;
        // Binds a free port and closes the socket at once, giving an address where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // Host.loginHost is a shared static list, so it is swapped in place and restored in the
        // finally block for later tests.
        Host.loginHost.clear();
        Host.loginHost.add(dead);
        try {
            GameSDK.getInstance().login();
            screen(CacheLoginActivity.class);
            // The cached login still ends in the saved uid and a logged-in state although the only
            // host is unreachable.
            assertEquals(uid, value(welcome(), "uid"));
            assertTrue(GameSDK.getInstance().isLogin());
        } finally {
            Host.loginHost.clear();
            Host.loginHost.addAll(live);
        }
    }

    @Test
    public void aCachedLoginOfAnEndedSessionGoesToTheMenuAndOfADeletedAccountOffersItsRestore() {
        initSdk();
        register("hal", "secret8");
        User user = UserModel.getInstance().getUser();
        // the session ends elsewhere
        post("/gapi/client/logout", ParamsBuilder.builder().newParam("access_key", user.getAccessKey()).build());
        GameSDK.getInstance().login();
        screen(CacheLoginActivity.class);
        // The cached login of the ended session falls back to the login menu with no user logged
        // in.
        screen(LoginMenuActivity.class);
        assertFalse(GameSDK.getInstance().isLogin());

        submit(loginScreen(), "hal@gmail.com", "secret8");
        welcome();
        User again = UserModel.getInstance().getUser();
        // the account's deletion is asked for elsewhere
        post("/gapi/client/revoke.account", ParamsBuilder.builder().newParam("access_key", again.getAccessKey())
                .newParam("cp_uid", again.getUid()).build());
        GameSDK.getInstance().login();
        CacheLoginActivity cacheLogin = screen(CacheLoginActivity.class);
        // The restore offer is a dialog shown over the cached-login screen, so that screen must
        // not be finishing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog restore = ShadowDialog.getLatestDialog();
        assertFalse("the dialog's screen must stay", cacheLogin.isFinishing());
        // Tapping gs_id_under_delete_revoke completes the login with the same uid, and the
        // restore.account request carries that uid.
        assertTrue(restore.findViewById(restore.getContext().getResources().getIdentifier("gs_id_under_delete_revoke",
                "id", restore.getContext().getPackageName())).performClick());
        settle();
        assertEquals(again.getUid(), value(welcome(), "uid"));
        assertEquals(again.getUid(), last("/gapi/client/restore.account", "uid"));
    }
}
