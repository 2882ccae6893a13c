/*
 * Tests the network probe against the test server: probeNetwork with a readable config, with no
 * config and with an undecryptable one, plus the start order of ProbeActionDispatcher. probe
 * blocks until the listener fills outcome. passTerms triggers the config fetch by going through
 * the game terms. reported counts trigger types in tracking report bodies. server and game come
 * from SdkTestBase; the first two tests call initSdk before anything else.
 */
package com.calvalio.networkprobe;

import static org.junit.Assert.assertEquals;

import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.utils.AESUtils;
import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.menu.PreLoginContractsActivity;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

public class NetworkProbeTest extends SdkTestBase {
    /**
     * Holds either the result list or the error message; null means no answer has come yet, and
     * probe waits for that to change.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    private void probe() {
        GameSDK.getInstance().probeNetwork(game, new NetworkProbeListener() {
            @Override
            public void onComplete(List<ProbeHostResult> results) {
                outcome.set(results);
            }

            @Override
            public void onError(String msg) {
                outcome.set(msg);
            }
        });
        // The wait ends on whichever callback arrives first.
        await(() -> outcome.get() != null);
    }

    /** Skipped terms fetch the probe config, as the game's start does. */
    private void passTerms() {
        server.showTerms(false);
        // The count is taken beforehand, so the wait below passes only on a new fetch, not on one
        // made earlier in the test.
        int asked = server.received("/netcheck/config/safe").size();
        GameSDK.getInstance().showGameTerms();
        nextScreen(PreLoginContractsActivity.class);
        await(() -> server.received("/netcheck/config/safe").size() > asked);
        settle();
    }

    /** Tracking reports of probe results with that trigger type. */
    private static int reported(String trigger) {
        int count = 0;
        for (StandinServer.Recorded r : server.received("/log/collector/api/report")) {
            // Bodies carry the trigger type inside an escaped JSON string, so the pattern matches
            // backslash-quote pairs. A limit of -1 keeps trailing empty pieces, so the number of
            // pieces minus one is the match count; a body with two matches splits into three
            // pieces.
            count += r.body().split("trigger_type\\\\\":\\\\\"" + trigger, -1).length - 1;
        }
        return count;
    }

    @Test
    public void probeAfterConfigGivesOneResultPerTargetAndReportsEach() {
        initSdk();
        passTerms();
        // Probing before the config is available would take the error path that the second test
        // checks.
        await(() -> GscNetworkProbeHelper.isAvailable(game));
        probe();
        @SuppressWarnings("unchecked")
        List<ProbeHostResult> results = (List<ProbeHostResult>) outcome.get();
        assertEquals(2, results.size());
        for (ProbeHostResult result : results) {
            // A target's result must be true exactly when it is the test server's own host, so the
            // other target must fail; the host is used as the assertion message.
            assertEquals(result.host, server.url().equals("http://" + result.host), result.result);
        }
        // the config's switch starts a silent sdk probe first; each target's result of both reaches tracking
        await(() -> reported("cp") >= 2 && reported("sdk") >= 2);
        // After waiting for at least two, this checks there are exactly two cp reports: one probe,
        // with no repeats.
        assertEquals(2, reported("cp"));
    }

    @Test
    public void noOrUnreadableConfigGivesOnError() {
        initSdk();
        probe();
        // This probe runs before any config has been fetched.
        assertEquals("can not get config", outcome.get());
        // A 16-byte key that differs from AESUtils.KEY, so the config served next cannot be
        // decrypted.
        server.probeKey("another-16b-key!");
        try {
            passTerms();
        } finally {
            // Restored in finally, so a failing passTerms still leaves the right key on the server
            // for later tests.
            server.probeKey(AESUtils.KEY);
        }
        // Cleared so that probe waits for a new callback instead of returning on the old message.
        outcome.set(null);
        probe();
        assertEquals("can not get config", outcome.get());
    }

    /** An action that only records its start; the test finishes it. */
    private static IAction action(int type, List<IAction> started) {
        return new IAction() {
            @Override public void cancel() {}
            @Override public void execute() { started.add(this); }
            @Override public boolean isCanceled() { return false; }
            @Override public boolean isExecuted() { return started.contains(this); }
            @Override public int getType() { return type; }
        };
    }

    @Test
    public void queuedActionWaitsForTheRunningOneWhenATypeTwoActionEnds() throws Exception {
        // The constructor is not public, so reflection opens it to get a fresh instance for this
        // test.
        Constructor<ProbeActionDispatcher> make = ProbeActionDispatcher.class.getDeclaredConstructor();
        make.setAccessible(true);
        ProbeActionDispatcher dispatcher = make.newInstance();
        List<IAction> started = new ArrayList<>();
        // The type 3 action runs first, then a type 2 action, then a second type 3 action that
        // should have to wait.
        IAction running = action(3, started), user = action(2, started), waiting = action(3, started);
        dispatcher.execute(running);
        dispatcher.execute(user);
        dispatcher.execute(waiting);
        dispatcher.finish(user);
        // The type 2 action started while the first type 3 was still running, but its finish does
        // not release the waiting type 3 action.
        assertEquals(Arrays.asList(running, user), started);
        dispatcher.finish(running);
        // Only the end of the running type 3 action lets the waiting one start.
        assertEquals(Arrays.asList(running, user, waiting), started);
    }
}
