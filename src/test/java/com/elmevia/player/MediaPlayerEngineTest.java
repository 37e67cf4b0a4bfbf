/*
 * Tests MediaPlayerEngine against a local com.sun HttpServer serving 30000 audio bytes.
 * /rings/r7.mp3 gets the whole body, /rings/cut.mp3 gets a third of it under the full declared
 * length, and any other path is answered 404 by HttpServer. The play helper builds an engine
 * through start and idles the main looper until the buffer listener records its first event; tests
 * then read the outcome from the events list. Several tests read private fields with
 * ReflectionHelpers: checkThread, mediaPlayer and the static executor shared by every engine.
 * ShadowMediaPlayer is given media info or an exception for a data source before the engine's
 * player uses it.
 */
package com.elmevia.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.net.HttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A ring is downloaded by HttpClient into the engine's cache directory as "<ringid>.temp", the file
 * the player is then built on; a failed download reaches the listener as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled in startServer with i*7 cut to a byte, a pattern that makes a wrong offset or a short
     * copy show in the byte comparison.
     */
    private final byte[] audio = new byte[30000];
    /**
     * Listener callbacks append "error" or "complete <ringid>"; the other callbacks record
     * nothing.
     */
    private final List<String> events = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rings/r7.mp3", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.createContext("/rings/cut.mp3", exchange -> {
            // Declares 30000 bytes but writes 10000 and closes the exchange, so the client sees
            // the body end early.
            exchange.sendResponseHeaders(200, audio.length);
            exchange.getResponseBody().write(audio, 0, audio.length / 3);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private MediaPlayerEngine play(String cacheDir, String url) {
        MediaPlayerEngine engine = start(cacheDir, url);
        // Stops at the first event or after 500 rounds of idle plus 10 ms sleep, so a test sees
        // only the events recorded up to then.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return engine;
    }

    private MediaPlayerEngine start(String cacheDir, String url) {
        RingEntity ring = new RingEntity();
        ring.setRingid("r7");
        MediaPlayerEngine engine = new MediaPlayerEngine(cacheDir);
        engine.setOnBufferListener(new BufferListener() {
            public void onStart() {
            }

            public void onProgress(long bufferedSize, long totalFileSize) {
            }

            public void onPrepared(RingEntity ringEntity) {
            }

            public void onError(Throwable throwable) {
                events.add("error");
            }

            public void onComplete(RingEntity ringEntity) {
                events.add("complete " + ringEntity.getRingid());
            }
        });
        // The ringid is the name the engine caches under, which is why the download is expected in
        // the file r7.temp inside cacheDir.
        engine.setFilePath(ring.getRingid());
        engine.setPlayUrl(url);
        engine.setRingEntity(ring);
        engine.start();
        return engine;
    }

    @Test
    public void downloadsRingIntoCacheFileThePlayerReads() throws Exception {
        String cacheDir = tmp.getRoot().getPath() + "/cache/";
        // Media info, 3000 ms long, is registered for the exact path the engine will hand the
        // player. The shadow player only knows sources it has been given info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cacheDir + "r7.temp"), new ShadowMediaPlayer.MediaInfo(3000, 0));

        play(cacheDir, base + "/rings/r7.mp3");

        assertEquals("[complete r7]", events.toString());
        File file = new File(cacheDir, "r7.temp");
        // The whole body must have reached the cache file, byte for byte.
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }

    private static void assertCheckThreadEndedWithoutPlaying(MediaPlayerEngine engine) throws InterruptedException {
        // checkThread is private, so it is read by reflection; the 3000 ms join bounds the wait
        // before asserting the thread has ended.
        Thread checkThread = ReflectionHelpers.getField(engine, "checkThread");
        checkThread.join(3000);
        assertFalse(checkThread.isAlive());
        assertFalse(engine.isPlaying());
    }

    @Test
    public void missingRingIsReportedAsError() throws Exception {
        String cacheDir = tmp.getRoot().getPath() + "/cache/";

        MediaPlayerEngine engine = play(cacheDir, base + "/rings/none.mp3");

        assertEquals("[error]", events.toString());
        // A 404 answer must not leave a cache file behind.
        assertTrue(!new File(cacheDir, "r7.temp").exists());
        assertCheckThreadEndedWithoutPlaying(engine);
    }

    @Test
    public void downloadBrokenOffLeavesNoPartFileToPlayLater() throws Exception {
        String cacheDir = tmp.getRoot().getPath() + "/cache/";

        play(cacheDir, base + "/rings/cut.mp3");

        assertEquals("[error]", events.toString());
        // The short body must leave no r7.temp behind, so a later start cannot take a partial file
        // for a finished one.
        assertFalse(new File(cacheDir, "r7.temp").exists());
    }

    @Test
    public void resetAndTheNextStartEndTheCheckThread() throws Exception {
        // Two starts on one engine each create a check thread, and a single reset follows; both
        // threads must end.
        MediaPlayerEngine engine = start(tmp.getRoot().getPath() + "/cache/", base + "/rings/r7.mp3");
        Thread first = ReflectionHelpers.getField(engine, "checkThread");
        engine.start();
        Thread second = ReflectionHelpers.getField(engine, "checkThread");
        engine.reset();
        first.join(3000);
        second.join(3000);

        assertFalse(first.isAlive());
        assertFalse(second.isAlive());
    }

    @Test
    public void answerForARingLeftSinceChangesNothing() throws Exception {
        // A provider answers every source, including the local file used for the second start,
        // with 3000 ms of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayerEngine engine = start(tmp.getRoot().getPath() + "/cache/", base + "/rings/r7.mp3");
        // Shutting the shared executor down and waiting up to 3 seconds lets the r7 download
        // finish before the engine moves to r8. Its answer is then waiting on the main looper, not
        // yet run.
        ExecutorService executor = ReflectionHelpers.getStaticField(MediaPlayerEngine.class, "executor");
        executor.shutdown();
        executor.awaitTermination(3, TimeUnit.SECONDS);
        // the executor is shared by every engine: later tests find a running one
        ReflectionHelpers.setStaticField(MediaPlayerEngine.class, "executor", Executors.newFixedThreadPool(3));
        RingEntity cut = new RingEntity();
        cut.setRingid("r8");
        engine.reset();
        engine.setRingEntity(cut);
        engine.setPlayUrl(tmp.newFile("cut.wav").getPath());
        engine.start();
        OkHttpClient http = ReflectionHelpers.getField(HttpClient.getInstance(), "okHttpClient");
        // Waits up to 3 seconds for HttpClient's OkHttp calls to drain, so no request is still in
        // flight when the looper is idled once.
        for (int i = 0; i < 300 && http.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Only the current ring r8 completes; the queued answer for r7 adds no event.
        assertEquals("[complete r8]", events.toString());
    }

    @Test
    public void unplayableFileIsAnErrorThatEndsTheCheckThread() throws Exception {
        File file = tmp.newFile("cut.wav");
        // An IOException is registered for this file's data source, so the shadow player fails on
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("corrupt"));
        MediaPlayerEngine engine = new MediaPlayerEngine(tmp.getRoot().getPath());
        engine.setPlayUrl(file.getPath());
        engine.start();

        assertCheckThreadEndedWithoutPlaying(engine);
    }

    @Test
    public void preparedCallbackLandingAfterTheStartKeepsThePlayerPlaying() throws Exception {
        File file = tmp.newFile("cut.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayerEngine engine = new MediaPlayerEngine(tmp.getRoot().getPath());
        engine.setPlayUrl(file.getPath());
        engine.start();
        Thread checkThread = ReflectionHelpers.getField(engine, "checkThread");
        // Joined before idling, so the check thread has finished its part before the prepared
        // callback waiting on the main looper runs.
        checkThread.join(3000);
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        shadowOf(Looper.getMainLooper()).idle();

        // After the late prepared callback has run, the player must still be STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(engine.isPlaying());
    }
}
