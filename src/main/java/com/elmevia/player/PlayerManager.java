/*
 * A single shared front for one MediaPlayerEngine, deciding where a ring's audio comes from and
 * relaying the engine's events to one buffer listener and one play listener set by callers. play
 * resets the engine and then picks a source: the ring's own url, else a cached download or the
 * stored url found for its ring id in the database, else a url fetched by a server request, which
 * is saved before it plays. playFromUrl hands the url, ring id, type and ring to the engine and
 * starts it. A phone state listener registered at construction pauses playback on ringing or
 * off-hook and starts it again on idle when a call did the pausing.
 */
package com.elmevia.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elmevia.R;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.db.dao.RingEntityDao;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.FileUrlEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.manager.DatabaseManager;
import com.elmevia.request.FileUrlTask;
import com.elmevia.util.Logger;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import io.reactivex.observers.DisposableObserver;
import org.greenrobot.greendao.query.WhereCondition;

public class PlayerManager {
    private static PlayerManager instance;
    private MediaPlayerEngine engine;
    /**
     * Outer listeners, replaced by the setters; while null, relayed events are dropped.
     */
    private BufferListener bufferListener;
    private PlayListener playListener;
    /**
     * The ring most recently passed to play; the server request compares against it to tell
     * whether its ring is still wanted.
     */
    private RingEntity currentEntity;
    private TelephonyManager telephonyManager;

    /**
     * Needs ToastUtil's context to be set and the telephony service to exist; call state changes
     * reach the listener from registration on, before the engine's listeners are wired.
     */
    private PlayerManager() {
        engine = new MediaPlayerEngine(StorageDirs.getInstance().getCacheDir());
        telephonyManager = (TelephonyManager) ToastUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        engine.setOnPlayListener(new PlayerManager.PlayListenerImpl());
        engine.setOnBufferListener(new PlayerManager.BufferListenerImpl());
    }


    /**
     * Each relay reads playListener when the event arrives, so a listener set after construction
     * still gets later events.
     */
    public class PlayListenerImpl implements PlayListener {
        @Override
        public void onPrepared(RingEntity ringEntity) {
            if (playListener != null) {
                playListener.onPrepared(ringEntity);
            }
        }

        @Override
        public void onStart() {
            if (playListener != null) {
                playListener.onStart();
            }
        }

        @Override
        public void onStop() {
            Logger.e("playermanager", "OnPlayListenerImpl onStop==");
            if (playListener != null) {
                playListener.onStop();
            }
        }

        @Override
        public void onReset() {
            if (currentEntity != null) {
                Logger.e("playermanager", "OnPlayListenerImpl onReset==" + currentEntity.getName());
            }
            if (playListener != null) {
                playListener.onReset();
            }
        }

        @Override
        public void onComplete() {
            Logger.e("player manager", "OnPlayListenerImpl onComplete==");
            if (playListener != null) {
                playListener.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.e("playermanager", "OnPlayListenerImpl onError==" + throwable.getMessage());
            if (playListener != null) {
                playListener.onError(throwable);
            }
        }
    }

    /**
     * Like the play relay, it reads bufferListener at each event; progress is passed on with no
     * logging because it can fire for every chunk.
     */
    public class BufferListenerImpl implements BufferListener {

        @Override
        public void onPrepared(RingEntity ringEntity) {
            Logger.e("player", "OnBufferListenerImpl onPrepared==" + "ringEntity:" + ringEntity);
            if (bufferListener != null) {
                bufferListener.onPrepared(ringEntity);
            }
        }

        @Override
        public void onStart() {
            Logger.e("player", "OnBufferListenerImpl onStart==");
            if (bufferListener != null) {
                bufferListener.onStart();
            }
        }

        @Override
        public void onProgress(long downaloadSize, long fileSize) {
            if (bufferListener != null) {
                bufferListener.onProgress(downaloadSize, fileSize);
            }
        }

        @Override
        public void onComplete(RingEntity ringEntity) {
            Logger.e("player", "OnBufferListenerImpl onComplete==" + ringEntity);
            if (bufferListener != null) {
                bufferListener.onComplete(ringEntity);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            Logger.e("player", "OnBufferListenerImpl onError==" + throwable.getMessage());
            if (bufferListener != null) {
                bufferListener.onError(throwable);
            }
        }
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {//空闲，无电话
                if (engine == null) {
                    return;
                }
                //没电话时继续播放
                if (pausedByCall) {
                    // engine.start runs the whole start sequence again for the url and ring the
                    // engine still holds.
                    engine.start();//继续播放
                    pausedByCall = false;
                }

            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {//通话中
                if (engine == null) {
                    return;
                }
                // pausedByCall is set only when the engine counts as playing (STARTED, PREPARING
                // or PLAYING); pause is called either way and acts only in PLAYING or STARTED.
                if (engine.isPlaying()) {
                    pausedByCall = true;
                }
                engine.pause(); //暂停播放
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {//响铃
                if (engine == null) {
                    return;
                }
                if (engine.isPlaying()) {
                    pausedByCall = true;
                }
                engine.pause();//暂停播放
            }
        }
    };
    /**
     * Static, so it is shared by every instance and stays set until an idle state clears it.
     */
    public static boolean pausedByCall;

    public static PlayerManager getInstance() {
        // Lazily built on the first call; the second null check inside the lock keeps two racing
        // callers from making two managers, each of which would register its own phone listener.
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    public void play(final RingEntity ringEntity) {
        Logger.e("ringlistview player", "Play onComplete: playerEngie.isPlaying()=" + engine.isPlaying());
        // Resetting first makes any download still running for the previous ring stale, so its
        // answer can't start the old audio.
        reset();
        currentEntity = ringEntity;
        String playUrl = ringEntity.getPlayUrl();
        if (TextUtils.isEmpty(playUrl)) {
            // Only exactly one database row for the ring id is used; none or several fall through
            // to the server request.
            List<RingEntity> list = DatabaseManager.getInstance().getDaoSession(true).getRingEntityDao().queryBuilder()
                    .where(RingEntityDao.Properties.Ringid.eq(currentEntity.getRingid()), new WhereCondition[0]).list();
            if (null != list && list.size() == 1) {
                String downUrl = list.get(0).getPlayUrl();
                // With ring id "42" this is cacheDir + "42.temp", the name the engine's download
                // writes, so a finished download is played from disk instead of fetched again.
                String cacheFile = StorageDirs.getInstance().getCacheDir() + currentEntity.getRingid() + ".temp";
                if (new File(cacheFile).exists()) {
                    currentEntity.setPlayUrl(cacheFile);
                    playFromUrl(cacheFile,currentEntity.getRingid());
                    return;
                }
                currentEntity.setPlayUrl(downUrl);
                playFromUrl(downUrl,currentEntity.getRingid());
                return;
            }

            if (NetworkUtils.getNetworkType() == 11 || NetworkUtils.getNetworkType() == 12) {
                ToastUtil.showToast(R.string.loading_data);
            }

            // The request carries the ring's source and id; its answer is handled asynchronously,
            // after play has returned.
            new FileUrlTask().execute(new DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    handleEntity((DataEntity) o);
                }

                public void handleEntity(DataEntity<FileUrlEntity> model) {
                    List<FileUrlEntity> list = model.getList();
                    if (list != null && list.size() > 0) {
                        // Stores the first returned url and saves the entity; an empty or null
                        // list is a failed request: nothing is saved or played.
                        ringEntity.setPlayUrl(list.get(0).getUrl());
                    } else {
                        ToastUtil.showToast(R.string.load_data_error);
                        return;
                    }
                    DatabaseManager.getInstance().getDaoSession(false).getRingEntityDao().insertOrReplace(ringEntity);
                    // A ring the user has left for another one since the request is saved, not played.
                    if (ringEntity == currentEntity) {
                        playFromUrl(list.get(0).getUrl(),currentEntity.getRingid());
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtil.showToast(R.string.load_data_error);
                }

                @Override
                public void onComplete() {
                }
            }, FileUrlTask.FileUrlParams.create(currentEntity.getSource(), currentEntity.getRingid()));
        } else if (playUrl.startsWith("/storage")) {
            playFromUrl(playUrl,currentEntity.getRingid());
        } else if (playUrl.startsWith("http")) {
            playFromUrl(playUrl,currentEntity.getRingid());
        }
    }


    /**
     * The ring id becomes the engine's file path, which start turns into the cache temp path for
     * http urls; currentEntity must be set, as play does.
     */
    public void playFromUrl(String url,String ringId) {
        engine.setFilePath(ringId);
        engine.setPlayUrl(url);
        MediaPlayerEngine.AudioType audioType = MediaPlayerEngine.AudioType.UNKNOWN;
        // sourcetype 1 gives WAV; otherwise source 2 or 5 gives WAV and anything else MP3, so
        // sourcetype 0 with source 3 is MP3. For http urls the engine then replaces this type from
        // the url text.
        if (currentEntity.getSourcetype() == 1) {
            audioType = MediaPlayerEngine.AudioType.WAV;
        } else if (currentEntity.getSource() == 2 || currentEntity.getSource() == 5) {
            audioType = MediaPlayerEngine.AudioType.WAV;
        } else {
            audioType = MediaPlayerEngine.AudioType.MP3;
        }
        engine.setAudioType(audioType);
        // Set before start so the ring reaches onPrepared and onComplete and the download can name
        // its file from the ring id.
        engine.setRingEntity(currentEntity);
        engine.start();
    }

    /**
     * The file path and ring are left as the last playFromUrl set them, and those are what start
     * and the download use.
     */
    public void playFile(String url) {
        engine.setPlayUrl(url);
        engine.setAudioType(MediaPlayerEngine.AudioType.WAV);
        engine.start();
    }

    public void pause() {
        engine.pause();
    }

    public void stop() {
        engine.stop();
    }

    public void reset() {
        engine.reset();
    }

    /**
     * True in STARTED, PREPARING and PLAYING, as the engine defines it.
     */
    public boolean isPlaying() {
        return engine.isPlaying();
    }

    public void setBufferListener(BufferListener listener) {
        this.bufferListener = listener;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public RingEntity getCurrentEntity() {
        return currentEntity;
    }

    /**
     * Opens the file to read its length in milliseconds; returns 0 for an empty path or on I/O
     * failure. The player and the stream are released and closed either way.
     */
    public static long getFileDuration(Context context, String path) {
        // getDuration gives milliseconds as an int, widened to long on return; a failed prepare
        // leaves it at 0.
        int duration = 0;
        if (TextUtils.isEmpty(path)) {
            return duration;
        }
        MediaPlayer mp = new MediaPlayer();
        try (FileInputStream fis = new FileInputStream(path)) {
            mp.setDataSource(fis.getFD());
            mp.prepare();
            duration = mp.getDuration();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }
}
