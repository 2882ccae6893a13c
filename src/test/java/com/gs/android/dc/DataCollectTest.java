/*
 * Exercises data collection under Robolectric: the heartbeat that DcUpService schedules after a
 * login, the lifecycle events the SDK posts to the server, the effect of logout and of a second
 * dCInit, and how RequestBuilder, NetworkExecutor and NetworkAPI build requests and handle
 * responses. Before each test the service is created and its binder registered with the shadow
 * application, so the SDK's bindService reaches the same instance the test inspects. After each
 * test the game is logged out, destroyed and the service torn down. The heartbeat task is read
 * from the service by reflection and run by hand instead of waiting for its timer. Request counts
 * are taken before a test acts and compared with that baseline, because the server object is
 * shared and its record already holds requests from earlier tests.
 */
package com.gs.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.dc.api.APICallback;
import com.gs.android.dc.api.NetworkAPI;
import com.gs.android.dc.domain.model.DataParamsModel;
import com.gs.android.dc.domain.model.HttpMethod;
import com.gs.android.dc.domain.model.RuntimeThread;
import com.gs.android.dc.net.NetworkExecutor;
import com.gs.android.dc.net.RequestBuilder;
import com.gs.android.dc.service.DcUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import standin.server.StandinServer;

public class DataCollectTest extends SdkTestBase {
    /**
     * Heartbeat requests arrive under this path, while the lifecycle events are recorded under "/"
     * and found by collected.
     */
    private static final String BEAT = "/app/global/time/heartbeat";
    /**
     * Drives the lifecycle of the one DcUpService instance each test uses; its get() is the object
     * whose timerTask field is read.
     */
    private ServiceController<DcUpService> service;
    /**
     * Kept so tests can read the data model that the service exposes through the binder the SDK is
     * bound to.
     */
    private DcUpService.UpBinder binder;

    /** The system would create DcUpService on bindService; under Robolectric the test hands over its binder. */
    @Before
    public void bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DcUpService.class).create();
        // buildService only creates the service, so onBind is called directly to get the binder a
        // real bind would return.
        binder = (DcUpService.UpBinder) service.get().onBind(new Intent(app, DcUpService.class));
        // Registered for this exact component, so the SDK's connection receives this binder when
        // it binds to DcUpService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class), binder);
    }

    @After
    public void endGame() {
        // Logout is skipped when a test already ended the session, so the tear-down works whatever
        // state a test leaves behind.
        if (GameSDK.getInstance().isLogin()) {
            GameSDK.getInstance().logout();
        }
        // appDestroy unbinds the SDK from the service, as the first test checks, before the
        // service itself is destroyed; settle then lets work posted by these calls run.
        GameSDK.getInstance().appDestroy(game);
        service.destroy();
        settle();
    }

    private TimerTask timerTask() {
        try {
            // The task is private to the service; null means no heartbeat is scheduled, which
            // tests read as set after login and as cleared after logout.
            Field task = DcUpService.class.getDeclaredField("timerTask");
            task.setAccessible(true);
            return (TimerTask) task.get(service.get());
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test at once instead of passing a null along.
            throw new AssertionError(e);
        }
    }

    /** Runs the heartbeat timer's task once, as its period (60 s at the least) would. */
    private void tick() {
        // Runs on the test thread, not the timer's, so its effects can be checked right after
        // settle.
        timerTask().run();
        settle();
    }

    private static List<Map<String, String>> collected(String message) {
        // Lifecycle events share actionname "heartbeat" and differ by message, such as "app
        // online", "app offline" or "user stop dc"; every request ever recorded at "/" is scanned,
        // so callers compare with a count taken earlier.
        return server.received("/").stream().map(StandinServer.Recorded::params)
                .filter(p -> "heartbeat".equals(p.get("actionname")) && message.equals(p.get("message"))).toList();
    }

    /** Connections of the client's pool that a response still holds. */
    private static int inUse(OkHttpClient client) {
        // Total minus idle: with one pooled connection that is idle the result is 1 - 1 = 0,
        // meaning the response was closed and its connection given back; a body left open keeps it
        // at 1.
        return client.connectionPool().connectionCount() - client.connectionPool().idleConnectionCount();
    }

    @Test
    public void heartbeatStartsAfterLoginPausesOfflineAndUnbindsOnDestroy() {
        // Baselines of every counted request, so the checks below look only at what this test
        // causes.
        int confs = server.received("/app/time/conf").size(), beats = server.received(BEAT).size();
        int online = collected("app online").size(), offline = collected("app offline").size();
        initSdk();
        newTourist();
        // Both the config request and the scheduled timer task must exist before the heartbeat can
        // be run by hand.
        await(() -> server.received("/app/time/conf").size() > confs && timerTask() != null);
        // Index confs is the first config request sent after the baseline.
        Map<String, String> conf = server.received("/app/time/conf").get(confs).params();
        assertEquals("config", conf.get("action_name"));

        GameSDK.getInstance().appOnline(game);
        await(() -> collected("app online").size() == online + 1);
        // One manual run takes the place of one timer period and must produce exactly one
        // heartbeat request.
        tick();
        await(() -> server.received(BEAT).size() == beats + 1);
        Map<String, String> beat = server.received(BEAT).get(beats).params();
        // The heartbeat carries the same uid and login_uuid as the config request, tying it to the
        // session the config reported.
        assertEquals(conf.get("uid"), beat.get("uid"));
        assertEquals(conf.get("login_uuid"), beat.get("login_uuid"));
        // After one appOnline the heartbeat reports a client_count of 1 and an interval_time of
        // 60.
        assertEquals("1", beat.get("client_count"));
        assertEquals("60", beat.get("interval_time"));

        GameSDK.getInstance().appOffline(game);
        await(() -> collected("app offline").size() == offline + 1);
        // While offline the task still runs, but the count staying at beats + 1 shows it sends
        // nothing.
        tick();
        assertEquals(beats + 1, server.received(BEAT).size());

        GameSDK.getInstance().appOnline(game);
        tick();
        await(() -> server.received(BEAT).size() == beats + 2);
        // After a second appOnline the next heartbeat reports client_count 2.
        assertEquals("2", server.received(BEAT).get(beats + 1).params().get("client_count"));

        GameSDK.getInstance().appDestroy(game);
        // The SDK's connection is recognised by being a class nested in DataCollect, since the
        // test holds no reference to it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getEnclosingClass() == DataCollect.class));
        GameSDK.getInstance().appOnline(game); // nothing to resume until the next login
        // settle first so any event the call posts is recorded before the count is compared.
        settle();
        assertEquals(online + 2, collected("app online").size());
    }

    @Test
    public void configWithNonZeroCodeStillStartsTheHeartbeat() {
        server.humanCheck("/app/time/conf"); // the config is answered with code 200007
        try {
            initSdk();
            newTourist();
            // A non-zero code in the config answer must not keep the timer from being scheduled.
            await(() -> timerTask() != null);
        } finally {
            // Reset in finally so the shared server answers normally in later tests even when this
            // one fails.
            server.humanCheck(null);
        }
    }

    @Test
    public void logoutStopsDataCollection() {
        initSdk();
        newTourist();
        await(() -> timerTask() != null);
        // Kept to check after logout that the old task itself was stopped, not just the field
        // cleared.
        TimerTask running = timerTask();
        int stops = collected("user stop dc").size(), online = collected("app online").size();

        GameSDK.getInstance().logout();
        await(() -> collected("user stop dc").size() == stops + 1);
        assertNull(timerTask());
        // TimerTask.cancel returns false for a task no longer scheduled, so logout must have
        // cancelled it rather than only dropping the reference.
        assertFalse(running.cancel()); // it was cancelled already
        // Logout also drops the model the binder exposes.
        assertNull(binder.getDataUpModel());
        // With no login, appOnline posts no online event; settle lets any posted work run before
        // counting.
        GameSDK.getInstance().appOnline(game);
        settle();
        assertEquals(online, collected("app online").size());
    }

    @Test
    public void initAgainWithBadParamsKeepsTheModel() {
        initSdk();
        newTourist();
        await(() -> timerTask() != null);
        String uid = binder.getDataUpModel().getUid();

        DataCollect.getInstance().dCInit(game, new DataParamsModel()); // no uid: fails the check
        GameSDK.getInstance().appOnline(game);
        settle();
        // The uid from the login survives the failed re-init, read through the binder after
        // appOnline has run.
        assertEquals(uid, binder.getDataUpModel().getUid());
    }

    @Test
    public void getParametersFollowAQueryInTheBaseUrl() {
        initSdk(); // the SDK's context, which the test's end needs
        // The base URL already holds a query; the built GET request must keep a=1 and add b=2
        // rather than replace or garble either one.
        Request request = new RequestBuilder().baseUrl(server.url() + "/app/verify.channel?a=1")
                .method(HttpMethod.GET).addParameter("b", "2").build();
        assertEquals("1", request.url().queryParameter("a"));
        assertEquals("2", request.url().queryParameter("b"));
    }

    @Test
    public void callerDeliveryWorksOnAThreadWithoutLooper() throws Exception {
        initSdk();
        List<String> results = new ArrayList<>();
        CountDownLatch delivered = new CountDownLatch(1);
        // The callback is to be delivered on the thread that called execute, and this thread has
        // no Looper of its own when it calls execute.
        Thread caller = new Thread(() -> {
            new NetworkExecutor.Builder().callback(RuntimeThread.CALLER, new APICallback() {
                @Override
                public void onFail(Throwable e) {
                    // Failures are routed through onSuccess so they also quit the loop and count
                    // down, and the assertion then shows the error instead of timing out.
                    onSuccess("fail " + e);
                }

                @Override
                public void onSuccess(String response) {
                    results.add(response);
                    // Quitting lets Looper.loop return and the thread end.
                    Looper.myLooper().quit();
                    delivered.countDown();
                }
            }).build().execute(new OkHttpClient(), new Request.Builder().url(server.url() + "/app/verify.channel").build());
            // Looper.loop throws on a thread without a Looper and nothing here prepares one, so
            // the test can only pass if execute sets one up for CALLER delivery.
            Looper.loop();
        });
        // Daemon so a loop that never quits cannot keep the JVM alive after the ten-second wait
        // fails.
        caller.setDaemon(true);
        caller.start();
        assertTrue(delivered.await(10, TimeUnit.SECONDS));
        // Exactly one delivery, carrying the body "ok" from the verify.channel path.
        assertEquals(List.of("ok"), results);
    }

    @Test
    public void sniffClosesItsResponse() throws Exception {
        initSdk();
        OkHttpClient client = new OkHttpClient();
        // The server root answers 200, and afterwards no connection may still be held by the
        // response.
        assertEquals(200, new NetworkAPI().sniff(client, server.url()));
        assertEquals(0, inUse(client));
    }

    @Test
    public void executorClosesAnErrorResponse() {
        initSdk();
        OkHttpClient client = new OkHttpClient();
        List<Throwable> failures = new ArrayList<>();
        // The failure is read right after execute returns, with no wait, so with async(false)
        // delivery must be complete by then.
        new NetworkExecutor.Builder().async(false).callback(RuntimeThread.EXECUTOR, new APICallback() {
            @Override
            public void onFail(Throwable e) {
                failures.add(e);
            }

            @Override
            public void onSuccess(String response) {
            }
        }).build().execute(client, new Request.Builder().url(server.url() + "/no/such/path").build());
        // An unknown path gives 404, reported as a failure whose message starts with the HTTP
        // code, and its error response must still be closed.
        assertTrue(failures.get(0).getMessage().startsWith("HTTP_CODE: 404"));
        assertEquals(0, inUse(client));
    }

    @Test
    public void executorWithoutCallbackClosesTheResponse() {
        initSdk();
        OkHttpClient client = new OkHttpClient();
        new NetworkExecutor.Builder().async(false).build()
                .execute(client, new Request.Builder().url(server.url() + "/app/verify.channel").build());
        // Even with no callback to read the body, the response must be closed.
        assertEquals(0, inUse(client));
    }
}
