/*
 * Checks the SDK's event reporting against the test server. Events tracked while the collector is
 * unreachable stay in the tracking database until a timer tick sends them, signed. Collection
 * events that fail are kept in the collectApi_cache file and resent by CollectionTask.upload, and
 * the UDID stays stable. The helpers read the pending database count, the cache file, and the
 * number of reports carrying a given event_id. drainTrackQueue synchronises with the tracking
 * looper so that counts are read after queued work is handled.
 */
package com.gs.android.base.trackdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.utils.SingUtils;
import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.base.collection.CollectionTask;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.FileUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;

public class ReportingTest extends SdkTestBase {

    /**
     * Binds a free port and releases it, giving a URL where connections fail.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static int pending() {
        return DataBaseManager.getInstance(GameModel.getApplicationContext()).queryPendingCount();
    }

    /** Waits until the tracking looper has handled everything queued so far. */
    private static void drainTrackQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The posted countDown runs only after the messages already due on that looper, because a
        // looper handles them in order.
        new Handler(EventMessageLooper.getInstance().getLooper()).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static String cache() {
        return FileUtils.readFileData(GameModel.getApplicationContext(), "collectApi_cache");
    }

    private static long reported(String event) {
        // Counts received reports whose body carries this event_id as a JSON field.
        return server.received("/log/collector/api/report").stream()
                .filter(r -> r.body().contains("\"event_id\":\"" + event + "\"")).count();
    }

    @Test
    public void trackedEventIsKeptWhileTheCollectorIsDownThenSentSignedAndMarkedSent() throws Exception {
        // A baseline is taken before init because the recording server can already hold reports
        // from earlier tests.
        long inits = reported("init_start");
        initSdk();
        // init reports itself once
        await(() -> reported("init_start") == inits + 1);
        // Draining first lets init's own events be handled before the report host is switched to
        // the dead one.
        drainTrackQueue();
        String reportHost = Host.trackApmReportHost;
        Host.trackApmReportHost = deadHost() + "/log/collector/api/report";
        GameSDK.getInstance().firebaseTrackEvent(game, "boss_down", Map.of("level", 3));
        drainTrackQueue();
        // With the collector unreachable, the event stays pending in the database instead of being
        // dropped.
        assertTrue(pending() > 0);

        Host.trackApmReportHost = reportHost;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the tracking timer's next tick
        // A pending count of zero means the retry reached the server and the rows were marked
        // sent.
        await(() -> pending() == 0);
        StandinServer.Recorded sent = server.received("/log/collector/api/report").stream()
                .filter(r -> r.body().contains("boss_down") && r.body().contains("\"event_id\":\"track_event\""))
                .findFirst().get();
        // The sign parameter must equal SingUtils.signAlgorithm applied to the exact request body.
        assertEquals(SingUtils.signAlgorithm(sent.body()), sent.params().get("sign"));
        assertEquals("L-OUTSEA-KM", sent.params().get("app_id"));
        assertEquals("komoe-out-sea-event-log", sent.params().get("log_topic"));
    }

    @Test
    public void failedCollectionEventIsCachedResentAndItsFailureTracked() throws Exception {
        initSdk();
        List<String> hosts = Host.collectionHost;
        String dead = deadHost();
        // Only a dead host is left, so the collection request is bound to fail.
        Host.collectionHost = new ArrayList<>(Arrays.asList(dead));
        GameSDK.getInstance().firebaseTrackEvent(game, "level_up", Map.of("level", 3));
        await(() -> cache().contains("level_up"));
        // the failed request reaches tracking through the APM network plugin
        await(() -> server.received("/log/collector/api/report").stream()
                .anyMatch(r -> r.body().contains("network_fail") && r.body().contains(dead.substring(7))));

        // upload is private, so reflection is used to run one upload pass on demand.
        Method upload = CollectionTask.class.getDeclaredMethod("upload");
        upload.setAccessible(true);
        upload.invoke(new CollectionTask()); // still down: the event goes back to the cache
        await(() -> cache().contains("level_up"));

        // The original host list is restored here, so the next pass can succeed and later tests
        // see the usual hosts.
        Host.collectionHost = hosts;
        upload.invoke(new CollectionTask());
        await(() -> server.received("/").stream().anyMatch(r -> "level_up".equals(r.params().get("event_type"))));
        Map<String, String> resent = server.received("/").stream()
                .filter(r -> "level_up".equals(r.params().get("event_type"))).findFirst().get().params();
        assertEquals("track_event", resent.get("actionname"));
        assertEquals("firebase", resent.get("advertising_platform"));
        assertEquals("{level=3}", resent.get("event_params"));
        // A successful resend leaves the cache as an empty JSON array.
        assertEquals("[]", cache());
    }

    @Test
    public void udidIsTheSameAcrossCallsAndSdkObjects() throws Exception {
        initSdk();
        String udid = GameSDK.getInstance().getUDID();
        assertFalse(udid.isEmpty());
        assertEquals(udid, GameSDK.getInstance().getUDID());
        GameModel.setUdid(""); // without the kept value it is read again from the device store
        assertEquals(udid, GameSDK.getInstance().getUDID());

        // A fresh SDK object must still return the same UDID and send it with its config request.
        newSdk();
        initSdk();
        assertEquals(udid, GameSDK.getInstance().getUDID());
        List<StandinServer.Recorded> configs = server.received("/gapi/client/config");
        assertEquals(udid, configs.get(configs.size() - 1).params().get("udid"));
    }
}
