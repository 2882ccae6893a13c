package com.gs.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.dc.service.DcUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import standin.server.StandinServer;

public class DataCollectTest extends SdkTestBase {
    private static final String BEAT = "/app/global/time/heartbeat";
    private ServiceController<DcUpService> service;
    private DcUpService.UpBinder binder;

    /** The system would create DcUpService on bindService; under Robolectric the test hands over its binder. */
    @Before
    public void bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(DcUpService.class).create();
        binder = (DcUpService.UpBinder) service.get().onBind(new Intent(app, DcUpService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class), binder);
    }

    @After
    public void endGame() {
        if (GameSDK.getInstance().isLogin()) {
            GameSDK.getInstance().logout();
        }
        GameSDK.getInstance().appDestroy(game);
        service.destroy();
        settle();
    }

    private TimerTask timerTask() {
        try {
            Field task = DcUpService.class.getDeclaredField("timerTask");
            task.setAccessible(true);
            return (TimerTask) task.get(service.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the heartbeat timer's task once, as its period (60 s at the least) would. */
    private void tick() {
        timerTask().run();
        settle();
    }

    private static List<Map<String, String>> collected(String message) {
        return server.received("/").stream().map(StandinServer.Recorded::params)
                .filter(p -> "heartbeat".equals(p.get("actionname")) && message.equals(p.get("message"))).toList();
    }

    @Test
    public void heartbeatStartsAfterLoginPausesOfflineAndUnbindsOnDestroy() {
        int confs = server.received("/app/time/conf").size(), beats = server.received(BEAT).size();
        int online = collected("app online").size(), offline = collected("app offline").size();
        initSdk();
        newTourist();
        await(() -> server.received("/app/time/conf").size() > confs && timerTask() != null);
        Map<String, String> conf = server.received("/app/time/conf").get(confs).params();
        assertEquals("config", conf.get("action_name"));

        GameSDK.getInstance().appOnline(game);
        await(() -> collected("app online").size() == online + 1);
        tick();
        await(() -> server.received(BEAT).size() == beats + 1);
        Map<String, String> beat = server.received(BEAT).get(beats).params();
        assertEquals(conf.get("uid"), beat.get("uid"));
        assertEquals(conf.get("login_uuid"), beat.get("login_uuid"));
        assertEquals("1", beat.get("client_count"));
        assertEquals("60", beat.get("interval_time"));

        GameSDK.getInstance().appOffline(game);
        await(() -> collected("app offline").size() == offline + 1);
        tick();
        assertEquals(beats + 1, server.received(BEAT).size());

        GameSDK.getInstance().appOnline(game);
        tick();
        await(() -> server.received(BEAT).size() == beats + 2);
        assertEquals("2", server.received(BEAT).get(beats + 1).params().get("client_count"));

        GameSDK.getInstance().appDestroy(game);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getEnclosingClass() == DataCollect.class));
        GameSDK.getInstance().appOnline(game); // nothing to resume until the next login
        settle();
        assertEquals(online + 2, collected("app online").size());
    }

    @Test
    public void logoutStopsDataCollection() {
        initSdk();
        newTourist();
        await(() -> timerTask() != null);
        TimerTask running = timerTask();
        int stops = collected("user stop dc").size(), online = collected("app online").size();

        GameSDK.getInstance().logout();
        await(() -> collected("user stop dc").size() == stops + 1);
        assertNull(timerTask());
        assertFalse(running.cancel()); // it was cancelled already
        assertNull(binder.getDataUpModel());
        GameSDK.getInstance().appOnline(game);
        settle();
        assertEquals(online, collected("app online").size());
    }
}
