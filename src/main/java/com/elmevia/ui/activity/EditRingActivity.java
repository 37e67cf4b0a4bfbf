/*
 * Loads the audio file named by the intent's Uri on a background thread behind a cancellable
 * progress dialog, then shows its waveform with two markers the user drags, plays the span between
 * them, and writes that span to a WAV file on another thread. Positions are kept in waveform
 * pixels (startPos, endPos, maxPos) and turned into milliseconds only for the time labels, for
 * playing and for saving. The loading flag is shared by the loader thread, the progress listener,
 * the dialog's cancel listener and onDestroy. The playing flag is checked by touching, saving and
 * the draw callback, and each of them stops playback before changing anything.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.R;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.dialog.SaveDialog;
import com.elmevia.diy.AudioPlayer;
import com.elmevia.diy.SoundFile;
import com.elmevia.diy.WaveformView;
import com.elmevia.manager.EventReporter;
import com.elmevia.util.AudioFileTypes;
import com.elmevia.util.DateUtils;

import java.io.File;
import java.util.Locale;

/**
 * The cut page: opened with ACTION_EDIT and a file Uri as data (a downloaded ring or a song on
 * the device). Shows the file's waveform, lets the user drag the start and end of a span, plays
 * the span, and saves it as CUT_DIR/name.wav, recorded in SaveRingDao as type "0" (My DIY's cut
 * page).
 */
public class EditRingActivity extends AppCompatActivity implements View.OnClickListener, WaveformView.Listener {
    /**
     * Label passed with every click event sent to EventReporter, and to SaveDialog.
     */
    private static final String PAGE = "我的DIY-剪辑";
    private WaveformView waveformView;
    private TextView startText;
    private TextView endText;
    private TextView playButton;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity on the main thread, so the Runnables that the loader and save
     * threads post to it run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private SoundFile soundFile;
    private AudioPlayer player;
    private String path;
    /**
     * Kept so that onDestroy can wait for a load still running.
     */
    private Thread loadThread;
    /**
     * True while a load is wanted; the progress listener returns it and the loader thread checks
     * it before it builds the player or posts anything, so a cancel or onDestroy makes a late
     * result go unused.
     */
    private boolean loading;
    private boolean playing;
    /**
     * Which marker the current drag moves; chosen once in onTouchStart and kept for every
     * onTouchMove that follows.
     */
    private boolean touchingStart;
    /**
     * Selection in waveform pixels; after each onTouchMove, 0 <= startPos <= endPos <= maxPos.
     */
    private int startPos;
    private int endPos;
    private int maxPos;
    /**
     * End of the span in milliseconds, set when playback starts and compared with the player's
     * position on each draw.
     */
    private int playEndTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ring);
        waveformView = (WaveformView) findViewById(R.id.waveform);
        startText = (TextView) findViewById(R.id.tv_start_time);
        endText = (TextView) findViewById(R.id.tv_end_time);
        playButton = (TextView) findViewById(R.id.tv_edit_play);
        waveformView.setListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.tv_edit_save).setOnClickListener(this);
        findViewById(R.id.iv_edit_back).setOnClickListener(this);
        // The data is a Uri.fromFile from RingtoneSetter, MusicAdapter and MyCutFragment, which
        // getPath() decodes to the whole path, "#" included.
        path = getIntent().getData().getPath();
        // loadFile reads path, so it must be set first.
        loadFile();
    }

    private void loadFile() {
        loading = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.diy_loading);
        // Backing out of the dialog clears loading and closes the page, even mid-decode.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loading = false;
                finish();
            }
        });
        progressDialog.show();
        final SoundFile.ProgressListener listener = new SoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                // Maps the fraction onto the dialog's range: with ProgressDialog's default max of
                // 100, a fraction of 0.42 gives 42.
                progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                // Answers false once loading has been cleared by a cancel or by onDestroy.
                return loading;
            }
        };
        loadThread = new Thread() {
            @Override
            public void run() {
                SoundFile file = null;
                try {
                    // Any exception leaves file null, which the posted Runnable turns into the
                    // failure toast and finish.
                    file = SoundFile.create(path, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SoundFile loaded = file;
                // Dismissed before the loading check so the dialog closes whether or not the
                // result is used.
                progressDialog.dismiss();
                // After a cancel or onDestroy no player is built and nothing is posted to a page
                // that is closing.
                if (!loading) {
                    return;
                }
                if (loaded != null) {
                    // Built on this thread before the post, so togglePlayback finds a player once
                    // the waveform is up; while it is null, play presses do nothing.
                    player = new AudioPlayer(loaded);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            Toast.makeText(EditRingActivity.this, R.string.diy_load_fail, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            onSoundFileLoaded(loaded);
                        }
                    }
                });
            }
        };
        loadThread.start();
    }

    /**
     * maxPos comes from the view after the sound file and density are set, and the first selection
     * is the whole file, 0 to maxPos.
     */
    private void onSoundFileLoaded(SoundFile file) {
        soundFile = file;
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(getResources().getDisplayMetrics().density);
        maxPos = waveformView.getMaxPosition();
        startPos = 0;
        endPos = maxPos;
        updateSelection();
    }

    /**
     * Keeps the view's selection and both time labels in step; called after every load and every
     * drag.
     */
    private void updateSelection() {
        waveformView.setSelection(startPos, endPos);
        startText.setText(formatTime(waveformView.pixelsToTime(startPos)));
        endText.setText(formatTime(waveformView.pixelsToTime(endPos)));
        waveformView.invalidate();
    }

    /**
     * Minutes, seconds and tenths, truncated: 83450 ms gives 83 s, so 1 minute, 23 seconds and 450
     * / 100 = 4 tenths, shown as "1:23.4".
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d.%d", seconds / 60, seconds % 60, ms % 1000 / 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_play:
                togglePlayback();
                break;
            case R.id.tv_edit_save:
                EventReporter.getInstance().reportEventWithLabel("click_save_button", PAGE);
                saveRing();
                break;
            case R.id.iv_edit_back:
                finish();
                break;
        }
    }

    private void togglePlayback() {
        // The event carries the action the press performs, read from playing before it changes.
        EventReporter.getInstance().reportEventWithDetails("click_audition_button", PAGE, playing ? "stop" : "play");
        if (playing) {
            stopPlayback();
            return;
        }
        if (player == null) {
            return;
        }
        // Set on each start so that playing past the file's end also resets the button and the
        // line.
        player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                stopPlayback();
            }
        });
        // The end time is stored before the start so onWaveformDraw can compare against it from
        // the first draw.
        playEndTime = waveformView.pixelsToTime(endPos);
        player.seekTo(waveformView.pixelsToTime(startPos));
        player.start();
        playing = true;
        playButton.setText(R.string.diy_stop);
        // This redraw starts the loop in onWaveformDraw that moves the playback line.
        waveformView.invalidate();
    }

    /**
     * Resets flag, label and line whether or not the player is still playing, so it serves the
     * stop press, the end of the span, file completion, dragging and saving alike.
     */
    private void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        playing = false;
        waveformView.setPlayback(-1);
        playButton.setText(R.string.diy_audition);
        waveformView.invalidate();
    }

    /**
     * The span's start and end move by touch: the marker nearer to where the touch begins follows
     * it, and neither passes the other.
     */
    @Override
    public void onTouchStart(float x) {
        // The nearer marker wins and a tie goes to the start: start 100, end 300, touch at 200
        // moves the start.
        touchingStart = Math.abs(x - startPos) <= Math.abs(x - endPos);
        onTouchMove(x);
    }

    @Override
    public void onTouchMove(float x) {
        // Touches before the file is loaded are ignored.
        if (soundFile == null) {
            return;
        }
        // Dragging stops playback, so the span heard never differs from the span shown.
        if (playing) {
            stopPlayback();
        }
        // Clamped to the waveform: with maxPos 500, x = -12 gives 0 and x = 640.7 gives 500.
        int pos = Math.max(0, Math.min(maxPos, (int) x));
        // A marker stops at the other one: end at 300 and start dragged to 350 leaves start at
        // 300.
        if (touchingStart) {
            startPos = Math.min(pos, endPos);
        } else {
            endPos = Math.max(pos, startPos);
        }
        updateSelection();
    }

    /**
     * Dragging needs only start and move; the other gestures are accepted and do nothing here.
     */
    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onFling(float velocityX) {
    }

    @Override
    public void onZoomIn() {
    }

    @Override
    public void onZoomOut() {
    }

    /**
     * While playing, each draw moves the playback line and asks for the next one, until the end
     * of the span.
     */
    @Override
    public void onWaveformDraw() {
        // Returning without an invalidate is what ends the redraw loop once playback stops.
        if (!playing) {
            return;
        }
        int now = player.getCurrentPosition();
        if (now >= playEndTime) {
            stopPlayback();
        } else {
            // The position is turned into pixels for the line, and invalidate asks for the next
            // draw, which calls back here.
            waveformView.setPlayback(waveformView.timeToPixels(now));
            waveformView.invalidate();
        }
    }

    private void saveRing() {
        if (soundFile == null) {
            return;
        }
        if (playing) {
            stopPlayback();
        }
        // Created on the main thread; SaveDialog is handed a Message bound to it, and when that
        // Message is handled its obj, as a string, becomes the file name.
        Handler saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                saveWithName(String.valueOf(msg.obj));
            }
        };
        String name = new File(path).getName();
        // The default name drops only the last extension: "song.mp3" gives "song", "a.b.mp3" gives
        // "a.b", and "ring" stays "ring".
        String defaultName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        new SaveDialog(this, Message.obtain(saveHandler), defaultName, PAGE).show();
    }

    private void saveWithName(final String name) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.diy_saving);
        // Not cancelable, so the page cannot be left while the file is written.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Times are read on the main thread before the worker starts, so the worker uses the span
        // as it was when the name was chosen.
        final int startTime = waveformView.pixelsToTime(startPos);
        final int endTime = waveformView.pixelsToTime(endPos);
        new Thread() {
            @Override
            public void run() {
                File dir = new File(AudioFileTypes.Folders.CUT_DIR);
                dir.mkdirs();
                // The name from the dialog plus ".wav": "song" becomes CUT_DIR/song.wav.
                File outFile = new File(dir, name + ".wav");
                boolean saved = false;
                try {
                    soundFile.writeWAVFile(outFile, startTime, endTime);
                    // The row is recorded only after the write returns normally, with type "0".
                    new SaveRingDao(EditRingActivity.this).save(new SaveRingEntity(name, outFile.getPath(),
                            DateUtils.formatTime(System.currentTimeMillis()), "0", false, null, null, null, null, null));
                    // True only when both the write and the insert succeed.
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
                final boolean done = saved;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditRingActivity.this, done ? R.string.diy_saved : R.string.diy_save_fail,
                                Toast.LENGTH_SHORT).show();
                        // On failure the page stays open with its selection for another try.
                        if (done) {
                            finish();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the join so the loader skips building a player and posting; the join also
        // means a player it was already building is assigned before the release below.
        loading = false;
        if (loadThread != null && loadThread.isAlive()) {
            try {
                loadThread.join();
            } catch (InterruptedException ignored) {
            }
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
