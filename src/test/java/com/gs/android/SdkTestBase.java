package com.gs.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.calvalio.networkprobe.utils.AESUtils;
import com.gs.android.base.config.GameModel;
import com.base.trackingdata.mq.EventMessageQueue;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.common.GameSDKImpl;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * Runs the SDK as a game does, under Robolectric, against the stand-in backend on the port that the host strings
 * name. Each test starts from a new SDK object (the singleton's init flag is reset).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static StandinServer server;
    /** Every game callback, as "name [args]". */
    protected final List<String> callbacks = new CopyOnWriteArrayList<>();
    protected Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandinServer().probeKey(AESUtils.KEY).start(StandinServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newSdk() throws Exception {
        Field isInit = GameSDKImpl.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.setBoolean(GameSDKImpl.getInstance(), false);
        // The user and role of an earlier test are kept in static fields (the user store holds the old context).
        if (GameModel.getApplicationContext() != null) {
            UserModel.getInstance().clearUser();
        }
        GameModel.setRoleName(null);
        // Robolectric drops the tracking looper's pending signals (one per event) after each test; the events they
        // were for would otherwise hold back every later one.
        Field trackEvents = EventMessageQueue.class.getDeclaredField("queue");
        trackEvents.setAccessible(true);
        ((Collection<?>) trackEvents.get(EventMessageQueue.getInstance())).clear();
    }

    /** init as a game calls it, then waits until the config has come back. */
    protected Activity initSdk() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        int configs = server.received("/gapi/client/config").size();
        GameSDK.getInstance().init(game, "1", "1001", "1", "test-game-key", recorder());
        await(() -> server.received("/gapi/client/config").size() > configs);
        await(() -> !TextUtils.isEmpty(new SimpleDataModel(game).getSDKConfig())); // the answer is applied and saved
        settle();
        return game;
    }

    protected GSCallback recorder() {
        return (GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(), new Class[]{GSCallback.class},
                (proxy, method, args) -> {
                    callbacks.add(method.getName() + " " + Arrays.deepToString(args));
                    return null;
                });
    }

    /** The first callback with that name, waiting for it. */
    protected String callback(String name) {
        await(() -> callbacks.stream().anyMatch(c -> c.startsWith(name + " ")));
        return callbacks.stream().filter(c -> c.startsWith(name + " ")).findFirst().get();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Lets requests in flight finish and their callbacks run. */
    protected static void settle() {
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next screen that the SDK asked for, or returns null when there is none. */
    protected <T extends Activity> T nextScreen(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(type.getName()));
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return screen;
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

    /** The welcome screen reports the login to the game after 3 s. */
    protected String loginSuccess() {
        screen(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return callback("onLoginSuccess");
    }

    /** A new guest: the menu's guest button, then OK in the confirm dialog. */
    protected String newTourist() {
        LoginMenuActivity menu = loginMenu();
        menu.findViewById(ResourceUtil.getId(menu, "gs_layout_id_tourist_login")).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(menu, "gs_id_message_dialog_ok")).performClick();
        return loginSuccess();
    }

    /** A tourist account made on the stand-in server, kept as the login screens keep it. */
    protected static User touristOnServer() {
        User user = touristLogin(Host.loginHost);
        UserModel.getInstance().saveUser(user);
        return user;
    }

    /** A tourist account made through NetworkUtil on the first of these hosts that answers. */
    protected static User touristLogin(List<String> hosts) {
        AtomicReference<User> user = new AtomicReference<>();
        NetworkUtil.execute(hosts, "/gapi/client/tourist.login", null, new SimpleHttpCallback<User>(User.class) {
            @Override
            public void onRequestSuccess(User result) {
                user.set(result);
            }

            @Override
            public void onRequestFailed(int retCode, String message, Map<String, Object> rets) {
                throw new AssertionError(retCode + " " + message);
            }
        });
        await(() -> user.get() != null);
        return user.get();
    }
}
