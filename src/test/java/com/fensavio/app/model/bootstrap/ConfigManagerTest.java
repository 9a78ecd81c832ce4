/*
 * Checks that ConfigManager's load reports its outcome to the listener that asked for it. A
 * successful load stores the configuration, its id and the default product id, reaches
 * onConfigLoaded and sends a "config::loaded" local broadcast. A network failure reaches only
 * onLoadStarted and leaves no configuration. A second load without a listener, made while the
 * first is still pending, must not take the waiting listener's callback away. Broadcasts are
 * collected by a receiver registered before load.
 */
package com.fensavio.app.model.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fensavio.app.model.config.ClientConfiguration;
import com.fensavio.app.testing.AppRule;
import com.fensavio.app.testing.Calls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The config load: its outcome reaches the listener that asked for it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Rule
    public final AppRule app = new AppRule();

    private final Calls calls = new Calls();

    @Test
    public void loadedConfigReachesTheListenerAndIsBroadcast() {
        // The receiver is registered before load is called, so the broadcast cannot be missed.
        List<String> broadcasts = configLoadedBroadcasts();
        ConfigManager manager = ConfigManager.getInstance();

        manager.load("en_GB", calls.of(ConfigManager.ConfigListener.class));

        // await waits for the named callback and gives its arguments; the configuration passed on
        // is the very object the manager keeps.
        ClientConfiguration config = (ClientConfiguration) calls.await(app, "onConfigLoaded")[0];
        assertSame(config, manager.getConfig());
        assertEquals("en_GB", manager.getConfigId());
        assertEquals(app.server.getStripeKey(), config.getTokens().getStripe().getKey());
        assertEquals("offers_opt_in", manager.getDefaultProductId());
        assertEquals(Arrays.asList("config::loaded"), broadcasts);
    }

    @Test
    public void aFailedLoadReachesTheListenerThatAsked() {
        // With the server stopped, the load fails at the network rather than with an HTTP error.
        app.server.stop();

        ConfigManager.getInstance().load("en_GB", calls.of(ConfigManager.ConfigListener.class));

        // a network failure: the splash shows its network lock through onLoadStarted
        calls.await(app, "onLoadStarted");
        // onLoadStarted is the only callback; no onConfigLoaded or other error call follows.
        assertEquals(Arrays.asList("onLoadStarted"), calls.all());
        assertNull(ConfigManager.getInstance().getConfig());
    }

    @Test
    public void aLoadWithoutListenerLeavesTheWaitingListenerInPlace() {
        // The 300 ms delay keeps the first load unanswered while the second one is issued.
        app.server.setDelay("/api/loadApplicationConfiguration", 300);
        List<String> broadcasts = configLoadedBroadcasts();
        ConfigManager manager = ConfigManager.getInstance();

        // the splash asks, then a BaseActivity starts before the reply and loads without a listener
        manager.load("en_GB", calls.of(ConfigManager.ConfigListener.class));
        manager.load("en_GB", null);

        // Both loads broadcast, yet the listener hears a single onConfigLoaded, so the
        // listener-less load neither cleared nor replaced it.
        app.waitUntil(() -> broadcasts.size() == 2);
        assertEquals(Arrays.asList("onConfigLoaded"), calls.all());
        assertNotNull(manager.getConfig());
    }

    private List<String> configLoadedBroadcasts() {
        List<String> broadcasts = new ArrayList<>();
        // Registers with the app's LocalBroadcastManager, filtered to "config::loaded"; the
        // returned list fills in as broadcasts arrive.
        LocalBroadcastManager.getInstance(app.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("config::loaded"));
        return broadcasts;
    }
}
