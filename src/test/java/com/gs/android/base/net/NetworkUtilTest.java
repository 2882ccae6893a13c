/*
 * Tests NetworkUtil.execute against the local test server. The tests cover failover from an
 * unreachable host to the live one, the common parameters and MD5 sign attached to each request,
 * and delivery of a non-zero response code to onRequestFailed.
 */
package com.gs.android.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gs.android.SdkTestBase;
import com.gs.android.base.model.User;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.MD5;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

public class NetworkUtilTest extends SdkTestBase {

    /**
     * Binds a free port and closes it again, which gives a local URL with nothing listening, so
     * any connection to it fails.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void requestFailsOverToTheLiveHostWithCommonParamsAndSign() throws Exception {
        initSdk();
        List<String> hosts = new ArrayList<>(Arrays.asList(deadHost(), server.url()));
        User user = touristLogin(hosts);
        assertNotNull(user.getUid());
        assertNotNull(user.getAccessKey());
        // The host list is reordered in place: after the failover, the working host comes first.
        assertEquals(server.url(), hosts.get(0));

        List<StandinServer.Recorded> sent = server.received("/gapi/client/tourist.login");
        // TreeMap orders the parameters by key, which is the order the sign is checked against.
        Map<String, String> params = new TreeMap<>(sent.get(sent.size() - 1).params());
        assertEquals("1001", params.get("game_id"));
        assertEquals("6", params.get("web_code"));
        assertNotNull(params.get("udid"));
        assertNotNull(params.get("timestamp"));
        String sign = params.remove("sign");
        // The expected signature is MD5.sign over the remaining values joined in key order, using
        // the game key that init received.
        assertEquals(MD5.sign(String.join("", params.values()), "test-game-key"), sign);
    }

    @Test
    public void nonZeroCodeReachesOnRequestFailed() throws Exception {
        initSdk();
        AtomicReference<String> failure = new AtomicReference<>();
        // Calls the login path with null params; the assertion expects the server to answer with
        // an error code rather than a user.
        NetworkUtil.execute(new ArrayList<>(Arrays.asList(server.url())), "/gapi/client/login", null,
                new SimpleHttpCallback<User>(User.class) {
                    @Override
                    public void onRequestSuccess(User result) {
                        failure.set("success");
                    }

                    @Override
                    public void onRequestFailed(int retCode, String message, Map<String, Object> rets) {
                        failure.set(retCode + " " + message);
                    }
                });
        await(() -> failure.get() != null);
        // Expects a five-digit code starting with 100, a space and a non-blank message, for
        // example "10023 missing" in that format.
        assertTrue(failure.get(), failure.get().matches("100\\d\\d \\S.*"));
    }
}
