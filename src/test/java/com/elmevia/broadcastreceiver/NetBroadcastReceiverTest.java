/*
 * Drives the connectivity receiver end to end under Robolectric. A WebJsAPI load is started
 * against a host that never answers, and the shadow ConnectivityManager is set to have no network
 * until that load times out. Then a StubServer is started, the saved network info is restored and
 * a CONNECTIVITY_ACTION broadcast is sent. The test polls until the WebJsAPI init state is ready
 * and UserStateManager reports a connection. The server setting property is shared with other
 * tests, so it is saved first and put back in the finally block.
 */
package com.elmevia.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.server.StubServer;
import com.elmevia.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

/**
 * The receiver the manifest declares for CONNECTIVITY_CHANGE: when the network comes back, the stored
 * user is logged in again and the operator page, given up while offline, is loaded anew.
 */
@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

    @Test
    public void networkReturnReconnectsUserAndReloadsOperatorPage() throws Exception {
        // Kept for the finally block. System.setProperty throws on a null value, so a missing
        // setting is restored as an empty string.
        String setting = System.getProperty(StubServer.SETTING);
        StubServer server = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            ShadowConnectivityManager connectivity = shadowOf(manager);
            // Captured while still online, so this same NetworkInfo can later be put back as the
            // returning network.
            NetworkInfo online = manager.getActiveNetworkInfo();
            // the operator page starts loading while its host is unreachable, then the network goes
            System.setProperty(StubServer.SETTING, "http://127.0.0.1:9");
            WebJsAPI api = WebJsAPI.getInstance(app);
            // WebJsAPI is one shared instance per app, so it is destroyed before queryDefRing to
            // make the state checked below belong to this load.
            api.destroy();
            api.queryDefRing("13800138000", null);
            connectivity.setActiveNetworkInfo(null);
            // Advances the main looper's fake clock by 15 seconds, so the load's timeout can fire
            // without a real wait before its state is asserted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(WebJsAPI.STATE_INIT_TIMEOUT, api.getInitState());
            // Leaves the app offline, with only a stored uid for the receiver to log in again
            // with.
            UserStateManager.getInstance().setConnected(false);
            SpUtil.put("uid", "u1001");

            server = StubServer.startForApp();
            connectivity.setActiveNetworkInfo(online);
            // Sent only after the active network is restored, so the receiver sees a network when
            // it runs.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Polls up to 100 times, 50 ms apart (about 5 seconds), because login and page load go
            // over real HTTP. Their results reach the main looper only when it is idled.
            for (int i = 0; i < 100 && (api.getInitState() != WebJsAPI.STATE_INIT_READY
                    || !UserStateManager.getInstance().isConnected()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(WebJsAPI.STATE_INIT_READY, api.getInitState());
            assertTrue(UserStateManager.getInstance().isConnected());
            assertEquals("13800138000", UserStateManager.getInstance().getUser(false).getMobile());
        } finally {
            if (server != null) {
                server.stop();
            }
            System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
        }
    }
}
