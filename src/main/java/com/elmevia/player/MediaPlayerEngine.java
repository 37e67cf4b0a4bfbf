/*
 * Plays a ring either straight from a local path or after downloading it over HTTP into the cache
 * directory, reporting loading through a BufferListener and playback through a PlayListener.
 * Callers first set the url, file path (the ring id), type and ring, then call start, which fires
 * both start callbacks, builds the temp path for http urls, launches a polling check thread and
 * runs prepare. prepare either builds the player at once for non-http urls or hands the download
 * to a shared thread pool, whose callback builds the player from the saved file and marks the
 * buffer COMPLETE. The check thread starts the player once it sees COMPLETE and a player, so
 * bufferState, playState and mediaPlayer are shared between the caller, the pool, the player's
 * looper and that thread. reset sets both states to RESET, which makes any download answer still
 * on its way change nothing.
 */
package com.elmevia.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.net.HttpClient;
import com.elmevia.data.net.callback.FileDownloadCallback;
import com.elmevia.player.audio.AudioFileParser;
import com.elmevia.player.audio.Mp3Parser;
import com.elmevia.player.audio.WavParser;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Response;
import okhttp3.Call;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The state fields are read and written from several threads, and each listener holds whatever the
 * setters last gave.
 */
public class MediaPlayerEngine implements PlayerEngine {

    private PlayState playState = PlayState.RESET;
    private BufferState bufferState = BufferState.RESET;
    private AudioType audioType = AudioType.UNKNOWN;
    private String filePath;
    private String playUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Reset to 0 each time a check thread is launched and raised once per poll that does not start
     * the player.
     */
    private int checkCount = 0;
    private Thread checkThread;
    private BufferListener bufferListener;
    private PlayListener playListener;
    private RingEntity ringEntity;
    private String cacheDir;
    /**
     * Logged by the check thread on each poll and zeroed by reset.
     */
    private float bufferedDuration;
    private Thread downloadThread;
    /**
     * Static, so a fresh pool of three threads replaces the shared one each time an engine is
     * constructed; every download is queued on it.
     */
    private static ExecutorService executor;

    /**
     * cacheDir is joined to a file name by plain string concatenation in start, so it needs its
     * trailing separator.
     */
    public MediaPlayerEngine(String cacheDir) {
        this.cacheDir = cacheDir;
        executor = Executors.newFixedThreadPool(3);
    }

    @Override
    public void start() {
        playState = PlayState.STARTED;
        bufferState = BufferState.STARTED;
        if (bufferListener != null) {
            bufferListener.onStart();
        }
        if (playListener != null) {
            playListener.onStart();
        }

        // An empty or null url reports the error to both listeners and returns with both states
        // still STARTED, and no check thread is launched.
        if (TextUtils.isEmpty(playUrl)) {
            if (bufferListener != null) {
                bufferListener.onError(new Throwable("playUrl is null"));
            }
            if (playListener != null) {
                playListener.onError(new Throwable("playUrl is null"));
            }
            return;
        }

        File file = new File(playUrl);
        if (file.isFile() && file.exists()) {
            startPlay(playUrl);
        }
        // With filePath holding the ring id, as playFromUrl sets it, a cacheDir of "/c/" and id
        // "42" give "/c/42.temp", the same name the download callback writes and the file the
        // player's error listener deletes.
        if (playUrl.startsWith("http")) {
            this.filePath = this.cacheDir + filePath + ".temp";
        }

        // Launched before prepare so it is already polling when the non-http branch reaches
        // COMPLETE within the same call.
        startCheckThread();

        prepare();
    }

    private void prepare() {
        // PREPARED here means the source is chosen, not that the MediaPlayer is ready; listeners
        // get onPrepared before any byte is fetched.
        bufferState = BufferState.PREPARED;
        if (bufferListener != null) {
            bufferListener.onPrepared(ringEntity);
        }
        // Non-http urls skip downloading: progress is reported as -1/-1 to mean unknown size, then
        // playback is built directly before completion fires, as on the download path, so the
        // check thread finds that player when it sees COMPLETE.
        if (!playUrl.startsWith("http")) {
            bufferState = BufferState.BUFFERING;
            if (bufferListener != null) {
                bufferListener.onProgress(-1, -1);
            }
            startPlay(playUrl);
            bufferState = BufferState.COMPLETE;
            if (bufferListener != null) {
                bufferListener.onComplete(ringEntity);
            }
            return;
        }

        // For http urls the type is taken again from the url text, replacing whatever setAudioType
        // gave.
        audioType = parseAudioType(playUrl);
        // The download keeps this start's url and ring, whatever the fields hold when it runs.
        final String url = playUrl, path = filePath;
        final AudioType type = audioType;
        final RingEntity ring = ringEntity;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadMusic(url, path, type, ring);
            }
        });
    }

    private AudioType parseAudioType(String playUrl) {
        if (playUrl.toUpperCase().contains("MP3")) {
            return AudioType.MP3;
        } else if (playUrl.toUpperCase().contains("WAV")) {
            return AudioType.WAV;
        }
        return AudioType.UNKNOWN;
    }

    /**
     * Polls every 200 ms, first after a wait, until the buffer is COMPLETE and a player exists,
     * then starts it once and exits; it also exits on play ERROR and when interrupted, by reset or
     * by the next start, which ends the previous thread before starting its own.
     */
    private void startCheckThread() {
        checkCount = 0;
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
        }
        checkThread = new Thread(new Runnable() {
            public void run() {

                while (true) {
                    try {
                        // The wait comes first, so the prepared callback that the player posts to
                        // its looper mostly lands before the player is started.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Each state is read once per poll, so the log and both checks see the same
                    // pair even if another thread changes them meanwhile.
                    BufferState currentBufferState = bufferState;
                    PlayState currentPlayState = playState;

                    Logger.e("player", "runCheckThread[" +
                            "currentBufferState=" + currentBufferState +
                            " currentPlayState:" + currentPlayState +
                            " bufferedDuration:" + bufferedDuration +
                            "]"
                    );

                    // ERROR is set by a failed download, a player that can't be built, or the
                    // player's error listener; any of these ends polling without starting
                    // anything.
                    if (currentPlayState == PlayState.ERROR) {
                        return;
                    }

                    try {
                        // mediaPlayer may be swapped by startPlay on another thread; an
                        // IllegalStateException from starting a released player is swallowed and
                        // polling continues.
                        if (currentBufferState == BufferState.COMPLETE && mediaPlayer != null) {
                            // After this one start the thread exits, so playing again needs
                            // another start call.
                            mediaPlayer.start();
                            playState = PlayState.PLAYING;
                            return;
                        }
                    } catch (IllegalStateException e) {

                    }

                    checkCount++;
                }
            }
        });
        checkThread.start();
    }


    /**
     * The download file name comes from the ring id, not from the filePath argument, and
     * ringEntity must be non-null. An answer that comes after a reset, or for a ring or url that is
     * no longer the engine's (another ring was started since), changes nothing.
     */
    public void downloadMusic(final String playUrl, final String filePath, final AudioType audioType, final RingEntity ringEntity) {
        // Runs on a pool thread; path is only logged here.
        Logger.e("player downloadMusic" +
                " playUrl=" + playUrl +
                " filePath=" + filePath +
                " audioType=" + audioType +
                " ringEntity=" + ringEntity
        );
        // With ring id "42" the file lands at cacheDir + "42.temp", the name PlayerManager.play
        // looks for to reuse a finished download.
        HttpClient.get().url(playUrl).build().execute(new FileDownloadCallback(cacheDir, ringEntity.getRingid() + ".temp") {
            private boolean isStale() {
                // The ring is compared by identity and the url by equals; a null engine playUrl
                // after reset is already covered by the RESET test before equals runs.
                return bufferState == BufferState.RESET || ringEntity != MediaPlayerEngine.this.ringEntity || !playUrl.equals(MediaPlayerEngine.this.playUrl);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (isStale()) {
                    return;
                }
                // Setting playState to ERROR as well is what makes the check thread stop polling.
                bufferState = BufferState.ERROR;
                playState = PlayState.ERROR;
                if (bufferListener != null) {
                    bufferListener.onError(new Throwable(e.getMessage()));
                }
                if (playListener != null) {
                    playListener.onError(new Throwable(e.getMessage()));
                }
            }

            @Override
            public void onResponse(File response, int id) {
                if (isStale()) {
                    return;
                }
                // The player is built before COMPLETE is set, so the check thread, which needs
                // both, never pairs COMPLETE with an older or missing player; if building fails it
                // returns null with play ERROR and the thread exits.
                startPlay(response.getPath());
                bufferState = BufferState.COMPLETE;
                if (bufferListener != null) {
                    bufferListener.onComplete(ringEntity);
                }
            }
        });
    }

    private void saveStream(InputStream is, Response response, String filePath,
                            RingEntity ringEntity) throws IOException {
        final InputStream in = response.body().byteStream();
        long fileSize = response.body().contentLength();

        if (fileSize < 1) {
            Logger.e("player", "response is too small" +
                            " fileSize=" + fileSize
            );
            if (!this.ringEntity.getRingid().equals(ringEntity.getRingid())) {
                return;
            }
            bufferState = BufferState.ERROR;
            playState = PlayState.ERROR;
            if (bufferListener != null) {
                bufferListener.onError(new Throwable("response is too small"));
            }
            if (playListener != null) {
                playListener.onError(new Throwable("response is too small"));
            }
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        BufferedInputStream bis = new BufferedInputStream(in);
        RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
        raf.setLength(fileSize);

        byte[] buf = new byte[1024 * 100];

        long bufferedSize = 0;
        int length = 0;
        AudioFileParser audioFileParser = null;

        if (this.ringEntity.getRingid().equals(ringEntity.getRingid())) {
            bufferState = BufferState.BUFFERING;
        }


        while ((length = bis.read(buf)) != -1) {
            raf.write(buf, 0, length);
            bufferedSize += length;
            if (bufferListener != null) {
                bufferListener.onProgress(bufferedSize, fileSize);
            }

            if (this.ringEntity.getRingid().equals(ringEntity.getRingid())) {
                if (audioType != AudioType.UNKNOWN) {
                    if (audioFileParser == null) {
                        if (audioType == AudioType.MP3) {
                            audioFileParser = new Mp3Parser(filePath, bufferedSize);
                        } else if (audioType == AudioType.WAV) {
                            audioFileParser = new WavParser(filePath, bufferedSize);
                        }
                    }
                    bufferedDuration = audioFileParser.estimateDuration(bufferedSize);
                    Logger.e("player", "downloadMusic: bufferedDuration=" + bufferedDuration);

                    if (bufferedDuration > 0) {
                        // start playing early once enough audio is buffered
                        if (bufferedDuration > 1000 * 3) {
                            startPlay(filePath);
                        }
                    } else {
                        audioType = AudioType.UNKNOWN;
                    }
                }
            }
        }
        raf.close();
        if (audioFileParser != null) {
            audioFileParser.close();
        }

        if (this.ringEntity.getRingid().equals(ringEntity.getRingid())) {
            bufferState = BufferState.COMPLETE;
        }

        ringEntity.setPlayUrl(filePath);

        if (bufferListener != null) {
            bufferListener.onComplete(ringEntity);
        }
        if (this.ringEntity.getRingid().equals(ringEntity.getRingid())) {
            if (audioType == AudioType.UNKNOWN) {
                startPlay(filePath);
            }
        }
    }

    /**
     * The field is replaced with the new player, or with null when setup fails.
     */
    public void startPlay(String filePath) {
        Logger.e("====>player startPlay" +
                        " filePath=" + filePath +
                        " currentPlayState=" + playState
        );
        mediaPlayer = buildMediaPlayer(filePath);
    }

    /**
     * Releases the previous player before replacing it; a setup IOException (a file that can't be
     * read or played) releases the new player, turns the play state to ERROR, is reported to the
     * play listener, and gives null.
     */
    private MediaPlayer buildMediaPlayer(String playUrl) {
        Logger.e("====>player buildMediaPlayer" +
                        " playUrl=" + playUrl +
                        " currentPlayState=" + playState
        );
        // The old player is released before the new one is made, so at most one holds the audio at
        // a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // This local shadows the field; the field takes the new player only when startPlay assigns
        // the result.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            setupMediaPlayer(mediaPlayer, playUrl);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            playState = PlayState.ERROR;
            if (playListener != null) {
                playListener.onError(new Throwable(e.getMessage()));
            }
            return null;
        }
        return mediaPlayer;
    }

    /**
     * The data source and all listeners are set before prepare, the order the MediaPlayer needs
     * for prepare to be legal and for its callbacks to reach these listeners.
     */
    public void setupMediaPlayer(MediaPlayer mediaPlayer, final String playUrl) throws IOException {
        Logger.e("====>player setupMediaPlayer" +
                        " playUrl=" + playUrl
        );
        // Routes output to the music stream; the data source is a file path or url string.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(playUrl);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("====>player setupMediaPlayer onError" +
                                " playUrl=" + playUrl
                );
                // ERROR ends the check thread's polling.
                playState = PlayState.ERROR;
                // The deleted file is the one named by the engine's filePath field, not the
                // playUrl passed in, so a broken download under that name is gone before
                // PlayerManager.play looks for it again.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (playListener != null) {
                    playListener.onError(new Throwable("what=" + what + " extra=" + extra));

                }
                MobclickAgent.reportError(ToastUtil.getContext(), "player exception[mediaPlayer onError" +
                        " playUrl=" + playUrl + "\n" +
                        " what:" + what +
                        " extra:" + extra
                );
                // Returning false makes the MediaPlayer also call the completion listener, so
                // playState then moves on to COMPLETE and onComplete follows onError.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set on the looper when playback reaches the end.
                playState = PlayState.COMPLETE;
                if (playListener != null) {
                    playListener.onComplete();
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Posted to the looper, so it can land after the check thread has started the
                // player: only a player still PREPARING becomes PREPARED.
                if (playState == PlayState.PREPARING) {
                    playState = PlayState.PREPARED;
                }
                if (playListener != null) {
                    playListener.onPrepared(ringEntity);
                }
                Logger.e("player", "==PREPARED==");
            }
        });
        // prepare() returns before onPrepared, which the player posts to its looper, so PREPARING
        // stands until PREPARED replaces it.
        mediaPlayer.prepare();
        playState = PlayState.PREPARING;
        Logger.e("player", "==re PREPARED==");
    }

    @Override
    public void pause() {
        // Only PLAYING or STARTED is paused; in STARTED with no player yet nothing changes, and
        // the state moves to PAUSE only when a player is there to pause.
        if ((playState == PlayState.PLAYING || playState == PlayState.STARTED)) {
            if (mediaPlayer != null) {
                playState = PlayState.PAUSE;
                mediaPlayer.pause();
            }
        }
    }


    @Override
    public void stop() {
        // The player is stopped only from PLAYING, STARTED or PAUSE with a player present, but
        // onStop fires in every case.
        if ((playState == PlayState.PLAYING
                || playState == PlayState.STARTED
                || playState == PlayState.PAUSE)) {
            if (mediaPlayer != null) {
                playState = PlayState.STOP;
                mediaPlayer.stop();
            }
        }
        if (playListener != null) {
            playListener.onStop();
        }
    }


    @Override
    public void reset() {
        // onReset fires before the states are cleared, so a listener that reads the engine still
        // sees the old states.
        if (playListener != null) {
            playListener.onReset();
        }
        // RESET is what the download callback's stale test checks, so a download finishing after
        // this changes nothing.
        bufferState = BufferState.RESET;
        playState = PlayState.RESET;
        bufferedDuration = 0;
        if (checkThread != null && checkThread.isAlive()) {
            checkThread.interrupt();
        }
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
        // Nulling the field keeps later pause, stop and start checks from touching the released
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public boolean isPlaying() {
        // PREPARED, PAUSE, STOP, COMPLETE, RESET and ERROR all count as not playing.
        return playState == PlayState.STARTED
                || playState == PlayState.PREPARING
                || playState == PlayState.PLAYING;
    }

    public void setOnBufferListener(BufferListener listener) {
        this.bufferListener = listener;
    }

    public void setOnPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    /**
     * Expected to hold the ring id; start turns it into the cache temp path for http urls.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Kept for non-http urls; for http urls prepare overwrites it from the url text.
     */
    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    /**
     * The download callback compares this reference by identity to tell whether its ring is still
     * current.
     */
    public void setRingEntity(RingEntity ringEntity) {
        this.ringEntity = ringEntity;
    }

    public enum AudioType {
        WAV, MP3, UNKNOWN
    }

    /**
     * A normal run goes STARTED in start, PREPARING after setup, PREPARED from the player's
     * callback, then PLAYING when the check thread starts it.
     */
    public enum PlayState {
        STARTED, PREPARING, PREPARED, PLAYING, PAUSE, STOP, COMPLETE, RESET, ERROR
    }

    /**
     * A normal run goes STARTED, PREPARED, then COMPLETE, with BUFFERING in between only for
     * non-http urls; ERROR comes from a failed download.
     */
    public enum BufferState {
        STARTED, PREPARED, BUFFERING, COMPLETE, RESET, ERROR
    }
}
