/*
 * Checks that the SDK forwards game events to AppsFlyer and Firebase and reports them to the
 * collection endpoint. It also checks that role creation, checkout and revenue become ad events,
 * and that AIHelp customer service opens with the right user. Before each test, a Binder is
 * registered for the Play-services advertising-id component, and the static event lists on
 * AppsFlyerLib and FirebaseAnalytics are emptied so each test sees only its own events. Assertions
 * read those static lists, the static RECEIVED map on AIHelpSupport, and the requests the server
 * recorded at path "/", filtered by actionname.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKLoader;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AdEventsAndCustomerServiceTest extends SdkTestBase {
    /**
     * The id that the bound service answers with. Tests wait until GameModel.getAdid equals it
     * before relying on it.
     */
    private static final String ADID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /** Play services answer the advertising id (the AppsFlyer key is the manifest's). */
    @Before
    public void advertisingId() {
        // Any bindService to this component gets this Binder. Every transaction, whatever its
        // code, replies with no exception followed by ADID.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString(ADID);
                        return true;
                    }
                });
        // Both lists are static and outlive a test, so they are cleared here.
        AppsFlyerLib.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
    }

    /** Collection events with that action name, as the server got them. */
    private static List<Map<String, String>> collected(String actionName) {
        // Keeps the parameter maps of requests recorded at "/" whose actionname matches.
        // "track_event", for example, picks up both the AppsFlyer and the Firebase report.
        return server.received("/").stream().map(r -> r.params())
                .filter(p -> actionName.equals(p.get("actionname"))).collect(Collectors.toList());
    }

    private static Map<String, Object> afEvent(String name) {
        // Waits because events may arrive later. If the name repeats, the parameters of the first
        // matching event are returned.
        await(() -> AppsFlyerLib.EVENTS.stream().anyMatch(e -> e.getKey().equals(name)));
        return AppsFlyerLib.EVENTS.stream().filter(e -> e.getKey().equals(name)).findFirst().get().getValue();
    }

    @Test
    public void appsflyerAndFirebaseEventsReachTheirStandInsAndCollection() {
        initSdk();
        // The advertising id arrives asynchronously after init, so later checks wait for it
        // instead of racing it.
        await(() -> ADID.equals(GameModel.getAdid()));
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.SETTINGS.get("devKey"));
        assertEquals("true", AppsFlyerLib.SETTINGS.get("started"));

        GameSDK.getInstance().appsflyerTrackEvent(game, "level_up", Collections.singletonMap("level", 7));
        GameSDK.getInstance().firebaseTrackEvent(game, "tutorial_done", Collections.singletonMap("step", 3));

        assertEquals(7, afEvent("level_up").get("level"));
        Map.Entry<String, Bundle> firebase = FirebaseAnalytics.EVENTS.get(0);
        assertEquals("tutorial_done", firebase.getKey());
        assertEquals("3", firebase.getValue().getString("step"));
        // One track_event report is expected per platform, so there are two. The AppsFlyer one is
        // picked out by advertising_platform.
        await(() -> collected("track_event").size() == 2);
        Map<String, String> af = collected("track_event").stream()
                .filter(p -> "appsflyer".equals(p.get("advertising_platform"))).findFirst().get();
        assertEquals("level_up", af.get("event_type"));
        // event_params holds the map's toString form, so level 7 arrives as "{level=7}".
        assertEquals("{level=7}", af.get("event_params"));
    }

    @Test
    public void createRolePayStartAndRevenueAreReportedAsAdEvents() {
        initSdk();
        // A tourist user is saved first so that role creation and payment run with a logged-in
        // user.
        touristOnServer();
        GameSDK.getInstance().createRole("r1", "Knight", "s1", "Server 1");
        afEvent("af_create_role");
        GameSDK.getInstance().notifyZone("Server 1", "r1", "Knight", "s1", "Server 1");
        GameSDK.getInstance().pay("s1", "Server 1", "cp-1", "gem_100", "", "");
        afEvent("af_initiated_checkout");

        // what GooglePay hands a paid order to
        SDKLoader.revenueListener.onPaySuccess(game, "0.99", "USD", "order-1");
        // Both revenue listeners get price 0.99, USD and order-1. Each files its own track_revenue
        // report, hence the wait for two, both carrying order-1.
        SDKLoader.firebaseRevenueListener.onPaySuccess(game, "0.99", "USD", "order-1");
        assertEquals("0.99", afEvent("af_purchase").get("af_revenue"));
        assertEquals("USD", FirebaseAnalytics.EVENTS.stream().filter(e -> e.getKey().equals("G_purchase"))
                .findFirst().get().getValue().getString("G_currency"));
        await(() -> collected("track_revenue").size() == 2);
        assertTrue(collected("track_revenue").stream().allMatch(p -> "order-1".equals(p.get("order_id"))));
    }

    @Test
    public void customerServiceOpensAIHelpWithTheUserIdOrUdidAdid() {
        initSdk();
        // AIHelp is set up during init, and waiting for its appId keeps customerService from
        // running before that.
        await(() -> "standin_1001".equals(AIHelpSupport.RECEIVED.get("appId")));
        await(() -> ADID.equals(GameModel.getAdid()));

        GameSDK.getInstance().customerService(game, "player-9", "Knight", "s1", "vip=2");
        assertEquals("allFAQSections", AIHelpSupport.RECEIVED.get("shown"));
        UserConfig user = (UserConfig) AIHelpSupport.RECEIVED.get("userConfig");
        assertEquals("player-9", user.getUserId());
        assertEquals("vip=2", user.getCustomData());

        // With an empty user id, the user id falls back to the udid and the advertising id joined
        // by a colon.
        GameSDK.getInstance().customerService(game, "", "Knight", "s1", "vip=2");
        user = (UserConfig) AIHelpSupport.RECEIVED.get("userConfig");
        assertEquals(GameModel.getUdid() + ":" + ADID, user.getUserId());
    }

    @Test
    public void unreadMessageCountReachesTheGame() {
        initSdk();
        // Sets the static count that polling reads, so the callback records "unread 4".
        AIHelpSupport.unreadMessageCount = 4;
        GameSDK.getInstance().startUnreadMessageCountPolling(count -> callbacks.add("unread " + count));
        await(() -> callbacks.contains("unread 4"));
    }

    @Test
    public void updateCSUserInfoSetsTheUserAndLogoutResetsIt() {
        initSdk();
        touristOnServer();
        await(() -> ADID.equals(GameModel.getAdid()));
        GameSDK.getInstance().updateCSUserInfo("", "Knight", "s1", "vip=2");
        UserConfig user = (UserConfig) AIHelpSupport.RECEIVED.get("userConfig");
        assertEquals(GameModel.getUdid() + ":" + ADID, user.getUserId());
        assertEquals("Knight", user.getUserName());

        GameSDK.getInstance().logout();
        callback("onLogout");
        // After logout, RECEIVED holds null for userConfig, so the customer-service user has been
        // reset.
        assertNull(AIHelpSupport.RECEIVED.get("userConfig"));
        assertFalse(GameSDK.getInstance().isLogin());
    }
}
