/*
 * Sets Robolectric's active NetworkInfo to each connection type in turn, sends one event through
 * EventReporter, and reads the network field of the newest line in the stub server's event log.
 * Afterwards it checks NetworkUtils' raw type number directly, both for the last connection and
 * for no connection at all. The stub server is started before each test and stopped after it.
 */
package com.elmevia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elmevia.manager.EventReporter;
import com.elmevia.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The network type (-1 none, 0 Wi-Fi, 11/12/13 for 2G/3G/4G) as EventReporter's log line names it.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    /**
     * A new server for each test, so each test starts with its own event log.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startForApp();
    }

    @After
    public void tearDown() {
        // Stopped after every test, whether the test passed or failed.
        server.stop();
        // System properties are shared by the whole JVM and outlive the test, so the setting is
        // cleared here.
        System.clearProperty(StubServer.SETTING);
    }

    @Test
    public void networkTypeReachesTheEventLog() throws Exception {
        assertEquals("WIFI", reportedNetwork(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("2G", reportedNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", reportedNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals("4G", reportedNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // The last connection set was LTE, so the raw type is expected to be 13, the 4G value.
        assertEquals(13, NetworkUtils.getNetworkType());
        // No active network is the no-connection case, which is expected to give -1 and report the
        // network as not available.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtils.getNetworkType());
        assertEquals(false, NetworkUtils.isNetworkAvailable());
    }

    private String reportedNetwork(int type, int subType) throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
        // The log size before the report lets the wait below detect the one new line.
        int before = server.eventLog().size();
        EventReporter.getInstance().reportEvent("network_test");
        // Checks every 50 ms, up to 100 times (about 5 seconds), until the log grows, since the
        // report need not land before reportEvent returns.
        for (int i = 0; i < 100 && server.eventLog().size() == before; i++) {
            Thread.sleep(50);
        }
        List<String> log = server.eventLog();
        // A limit of -1 keeps trailing empty fields, so index 11, the twelfth tab-separated field,
        // is still present when later fields are empty.
        return log.get(log.size() - 1).split("\t", -1)[11];
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
