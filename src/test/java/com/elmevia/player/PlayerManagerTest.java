/*
 * Starts a com.sun HttpServer that answers every request with JSON code 1 and a list holding one
 * url ending in /ring/r1.mp3, or an empty list when the query contains ringid=none. The server
 * setting is pointed at it for the length of each test. The tests hand rings without a play url to
 * the PlayerManager singleton, so it must fetch one. They use waitFor from HomePageFragmentTest to
 * poll until the outcome is visible.
 */
package com.elmevia.player;

import static com.elmevia.ui.fragment.HomePageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.elmevia.ApplicationContext;
import com.elmevia.R;
import com.elmevia.data.db.dao.RingEntityDao;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.manager.DatabaseManager;
import com.elmevia.stub.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * A ring without a url asks the server for one: an answer with no url is a load error, and the
 * answer for a ring the user has left for another one since is not played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private HttpServer server;
    private String setting;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the query picks the answer; the path is ignored, so every url on this server
            // gets the same JSON shape.
            String query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"code\":1,\"msg\":\"\",\"list\":" + (query.contains("ringid=none") ? "[]"
                    : "[{\"url\":\"" + base + "/ring/r1.mp3\"}]") + "}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The previous value is kept for stopServer, which restores it with an empty string in
        // place of null.
        setting = System.getProperty(StubServer.SETTING);
        System.setProperty(StubServer.SETTING, base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    private static RingEntity ring(String ringid) {
        RingEntity ring = new RingEntity();
        ring.setRingid(ringid);
        return ring;
    }

    @Test
    public void noUrlInTheAnswerIsALoadErrorAndNothingIsSaved() throws Exception {
        String error = ApplicationContext.getContext().getString(R.string.load_data_error);

        PlayerManager.getInstance().play(ring("none"));
        // Polls until the latest toast shows the load error text, which means the empty answer has
        // been handled.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // The count must be 0: an answer with no url stores no row for that ringid.
        assertEquals(0, DatabaseManager.getInstance().getDaoSession(true).getRingEntityDao().queryBuilder()
                .where(RingEntityDao.Properties.Ringid.eq("none")).count());
    }

    @Test
    public void ringLeftBeforeItsUrlCameIsNotPlayed() throws Exception {
        RingEntity first = ring("r1");
        RingEntity second = ring("r2");
        second.setPlayUrl(base + "/ring/r2.mp3");

        PlayerManager.getInstance().play(first);
        // second is played before first's url has arrived, so first's answer comes back for a ring
        // that is no longer current.
        PlayerManager.getInstance().play(second);
        // Once first's url is filled in, its answer has been handled, and only then is the engine
        // checked.
        waitFor(() -> first.getPlayUrl() != null);

        // engine and playUrl are private; the engine must still hold the second ring's url,
        // meaning first's late answer did not replace it.
        MediaPlayerEngine engine = ReflectionHelpers.getField(PlayerManager.getInstance(), "engine");
        assertEquals(second.getPlayUrl(), ReflectionHelpers.getField(engine, "playUrl"));
    }
}
