/*
 * Checks SDK startup. Init fetches the server config, applies its hosts and settings, and sends an
 * activation. A repeated init on the same object fetches the config again but keeps an equal
 * SDKConfig, and login without a cached user opens the login menu. Request counts are taken before
 * init because the recording server may already hold requests from other tests.
 */
package com.gs.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.gs.android.GameSDK;
import com.gs.android.SdkTestBase;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.config.SDKConfig;
import com.gs.android.base.net.Host;
import com.gs.android.menu.LoginMenuActivity;

import org.junit.Test;

import java.util.List;

public class GameSdkStartTest extends SdkTestBase {

    @Test
    public void initAppliesTheServerConfigAndActivatesOnce() throws Exception {
        List<String> loginHosts = Host.loginHost;
        int configs = server.received("/gapi/client/config").size();
        int activations = server.received("/gapi/client/activate").size();
        initSdk();
        // Waits for a flag from the config to turn on, as the sign that the fetched config has
        // been applied.
        await(() -> GameModel.sdkConfig.getConfigCacheLoginSwitch());
        SDKConfig config = GameModel.sdkConfig;
        assertTrue(config.getConfigEmailList().contains("@outlook.com"));
        // loginHost is replaced by a new list instead of being changed in place, and the test
        // server is its first entry.
        assertNotSame(loginHosts, Host.loginHost);
        assertEquals(server.url(), Host.loginHost.get(0));
        assertEquals(server.url(), Host.payHost.get(0));
        assertEquals(activations + 1, server.received("/gapi/client/activate").size());

        // The same SDK object again: only the steps outside the one-time block run.
        GameSDK.getInstance().init(game, "1", "1001", "1", "test-game-key", recorder());
        settle();
        assertEquals(configs + 1, server.received("/gapi/client/config").size());
        // The repeated init must leave an SDKConfig equal to the one applied the first time.
        assertEquals(config, GameModel.sdkConfig);

        // A new SDK object on the same device: config is fetched again, activation is not sent again.
        newSdk();
        initSdk();
        assertEquals(configs + 2, server.received("/gapi/client/config").size());
        assertEquals(activations + 1, server.received("/gapi/client/activate").size());
    }

    @Test
    public void loginWithNoCachedUserOpensTheLoginMenu() {
        initSdk();
        assertFalse(GameSDK.getInstance().isLogin());
        GameSDK.getInstance().login();
        LoginMenuActivity menu = nextScreen(LoginMenuActivity.class);
        assertTrue(menu != null && !menu.isFinishing());
    }
}
