/*
 * Records microphone audio to a WAV file in StoragePaths.recordDir, plays it back over a waveform,
 * and saves a converted copy as a DIY recording. Tapping iv_star starts an AudioRecorder. Tapping
 * it again stops it, copies the seconds counter into recordLength and loads the file on
 * loadThread, which posts onSoundFileLoaded to the UI thread. iv_play toggles AudioPlayer
 * playback, which ends on completion, at playEndPosition, or when a countdown based on
 * recordLength runs out. Saving asks for a name, then saveThread runs FFmpeg into the record
 * folder and stores a SaveRingDao row. One timerRunnable on handler drives the on-screen counter
 * for both recording and playback.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.dialog.SaveDialog;
import com.elmevia.diy.AudioPlayer;
import com.elmevia.diy.SoundFile;
import com.elmevia.diy.WaveformView;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.ui.view.AudioRecorder;
import com.elmevia.ui.view.WaveSurfaceView;
import com.elmevia.util.AudioFileTypes;
import com.elmevia.util.DateUtils;
import com.elmevia.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import ffmpeg.FFmpeg;

public class ReaudioActivity extends AppCompatActivity implements View.OnClickListener, WaveformView.Listener {
    public static final int ACTION_RECORD = 1;
    /**
     * Starts true, so back exits at once before anything is recorded. startRecording clears it,
     * and only onConvertFinished, after a converted file exists, sets it again.
     */
    private Boolean saved = true;//判断是否保存过
    /**
     * Lets the load thread hand onSoundFileLoaded over to the UI thread.
     */
    private Handler uiHandler;
    private AudioPlayer player;
    private float density;
    private boolean playing;
    /**
     * True while a load should still deliver its result. Cancelling the progress dialog clears it,
     * and so does onDestroy. The load progress listener also returns it.
     */
    private boolean loading;
    private long lastProgressTime;
    /**
     * Set only by cancelling the load dialog. The load thread then finishes the activity instead
     * of showing the waveform.
     */
    private boolean cancelLoad;
    /**
     * Waveform end taken from getMaxPosition. togglePlayback uses it as the end pixel when the
     * start lies past maxPixel.
     */
    private int maxPosition;
    private Thread saveThread;
    /**
     * Playback window in the player's time units, converted from pixels. updateWaveform stops
     * playback once the position reaches playEndPosition.
     */
    private int playStartPosition;
    private int playEndPosition;
    private int pendingRedraw;
    private int lastWidth;
    private int lastSampleIndex;
    /**
     * Pixel bounds for 0 s and 50 s, filled by computePixelRange after the sound file is loaded.
     */
    private int  maxPixel;
    private int minPixel;
    private boolean redrawFlag;
    private int waveformWidth;
    private File audioFile;
    private Thread loadThread;
    private SoundFile soundFile;
    private LinearLayout saveLayout;
    private LinearLayout recordLayout;
    private ProgressDialog progressDialog;
    private WaveSurfaceView waveSurfaceView;
    private WaveformView waveformView ;

    private ImageView playButton;
    private ImageView starButton;
    private ImageView backButton;
    private TextView timerText;
    private CountDownTimer countDownTimer;
    /**
     * 16 kHz mono 16-bit is the configuration used to size the capture buffer.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord audioRecord;
    private int bufferSize;
    private AudioRecorder recorder;
    /**
     * Base name of the recording. Loading and saving both read StoragePaths.recordDir + fileName +
     * ".wav", and every new recording reuses this name.
     */
    private String fileName = "reaudio";

    /**
     * Created on the main thread along with the activity, so timerRunnable's view updates run
     * there.
     */
    Handler handler = new Handler();
    /**
     * Seconds shown on the timer. timerRunnable adds one per tick, and the count restarts at 0 for
     * each recording and each playback.
     */
    private int recordedSeconds = 0;
    /**
     * Copy of recordedSeconds taken when recording stops. It sets the FFmpeg -t duration and the
     * length of the playback countdown.
     */
    private int recordLength;
    /**
     * True after each new recording. It is cleared once a playback ends by completion or by the
     * countdown, so later playbacks get no countdown.
     */
    private Boolean autoStopEnabled = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaudio);

        recordLayout = (LinearLayout) findViewById(R.id.ll_record);
        starButton = (ImageView) findViewById(R.id.iv_star);
        playButton = (ImageView) findViewById(R.id.iv_play);
        saveLayout = (LinearLayout) findViewById(R.id.ll_save);
        waveSurfaceView = (WaveSurfaceView) findViewById(R.id.wavesfv);
        waveformView = (WaveformView) findViewById(R.id.waveform);
        backButton = (ImageView) findViewById(R.id.iv_back);
        timerText = (TextView) findViewById(R.id.timer);

        waveformView.setListener(this);
        playing = false;

        uiHandler = new Handler();

        maxPosition = 0;
        lastSampleIndex = 0;
        lastWidth = 0;
        pendingRedraw = 0;

        if (soundFile != null && !waveformView.hasSoundFile()) {
            waveformView.setSoundFile(soundFile);
            waveformView.setDensity(density);
            maxPosition = waveformView.getMaxPosition();

        }

        recordLayout.setOnClickListener(this);
        starButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);


        // Runs before any click can reach startRecording, which needs audioRecord and bufferSize.
        initRecorder();
    }

    public void initRecorder() {
        // This is the minimum buffer size the platform reports for 16 kHz mono 16-bit capture. The
        // same value sizes the AudioRecord and is passed on to the recorder.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AudioFormat.ENCODING_DEFAULT,
                bufferSize);

        // Called once here, before startRecording or the load path read StoragePaths.recordDir.
        StoragePaths.init();
    }

    private void startRecording() {
        // A fresh AudioRecorder is made for each recording, and all of them share the one
        // audioRecord built in initRecorder.
        recorder = new AudioRecorder();
        recorder.centerY = waveSurfaceView.getHeight() / 2;

        // The callback consumes every message and does nothing else.
        recorder.start(audioRecord, bufferSize, waveSurfaceView, fileName, StoragePaths.recordDir, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        // The first tick comes one second later, so the timer reads 0:1 after the first full
        // second.
        saved = false;
        recordedSeconds = 0;
        handler.postDelayed(timerRunnable, 1000);
        starButton.setImageResource(R.drawable.record_icon_in_record);
    }


    private void loadAudioFile(String path) {
        audioFile = new File(path);

        loading = true;
        cancelLoad = false;

        // Cancelling this dialog clears loading and sets cancelLoad, and the load thread checks
        // both after SoundFile.create returns.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("录音加载中,请稍后");
        progressDialog.setCancelable(true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                loading = false;
                cancelLoad = true;
            }
        });

        progressDialog.show();

        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    public boolean reportProgress(double fractionComplete) {
                        // Throttles dialog updates to one per 100 ms. With the default maximum of
                        // 100, a fraction of 0.42 sets progress to 42.
                        long now = nowMillis();
                        if (now - lastProgressTime > 100) {
                            progressDialog.setProgress(
                                    (int)(progressDialog.getMax() * fractionComplete));
                            lastProgressTime = now;
                        }
                        return loading;
                    }
                };

        loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Decoding runs off the UI thread. On null or an exception, the dialog is
                    // dismissed and the method returns, leaving the waveform and player unchanged.
                    soundFile = SoundFile.create(audioFile.getAbsolutePath(), listener);
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    player = new AudioPlayer(soundFile);
                } catch (final Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    return;
                }

                progressDialog.dismiss();
                // If onDestroy cleared loading, cancelLoad is still false, so neither branch runs
                // and nothing touches the views.
                if (loading) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    uiHandler.post(runnable);
                } else if (cancelLoad) {
                    finish();
                }

            }
        };
        loadThread.start();
    }
     //文件加载完毕后
    private void onSoundFileLoaded() {
        // Runs on the UI thread. Density is set on the view before maxPosition and the pixel range
        // are read from it.
        waveformView.setSoundFile(soundFile);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        waveformView.setDensity(density);
        maxPosition = waveformView.getMaxPosition();

        computePixelRange();

        updateWaveform();
    }

    /**
     * Synchronized with stopPlayback and togglePlayback, so playing and the positions change
     * together. While playing, it converts the player's current position to a cursor pixel and
     * stops at playEndPosition. onWaveformDraw calls back here whenever playing is true.
     */
    private synchronized void updateWaveform() {
        if (playing) {
            int now = player.getCurrentPosition();
            int framePixel = waveformView.timeToPixels(now);
            waveformView.setPlayback(framePixel);

            if (now >= playEndPosition) {
                stopPlayback();
            }
        }

        waveformView.invalidate();
    }


    private void joinThread(Thread thread) {
        // Waits without a timeout, and an interrupt simply ends the wait.
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override protected void onDestroy() {
        //取消load和 save线程
        loading = false;
        handler.removeCallbacks(timerRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        joinThread(loadThread);
        joinThread(saveThread);

        loadThread = null;
        saveThread = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (player != null) {
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();

        // The recorder is stopped and released only if it is still recording.
        if (recorder != null && recorder.isRecording) {

            recorder.stop();
            recorder.release();
        }
    }

    private synchronized void stopPlayback() {
        // Pauses the player only if it is playing, then sets the playback position to -1 and
        // resets the playing flag and the button icon.
        if (player != null && player.isPlaying()) {
            player.pause();
        }

        waveformView.setPlayback(-1);
        playing = false;
        updatePlayButton();//修改播放控制按钮样式
    }

   /**
     * 播放或暂停声音
     */
    private synchronized void togglePlayback(int startPixel) {
        EventReporter.getInstance().reportEventWithDetails("click_audition_button", "我的DIY-录制", playing ? "stop" : "play");

        // A second tap stops playback, the countdown and the counter, and shows both action
        // buttons again.
        if (playing) {
            stopPlayback();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            handler.removeCallbacks(timerRunnable);
            saveLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Nothing happens until loadThread has created the player.
        if (player == null) {
            //not loaded sound
            return;
        }

        try {
            playStartPosition = waveformView.pixelsToTime(startPixel);
            // The end point depends on where startPixel lies. The only caller passes 0. If
            // minPixel is also 0, the last branch applies and playback ends at the pixel for 50 s,
            // or earlier if the player completes first.
            if (startPixel < minPixel) {
                playEndPosition = waveformView.pixelsToTime(minPixel);
            } else if (startPixel > maxPixel) {
                playEndPosition = waveformView.pixelsToTime(maxPosition);
            } else {
                playEndPosition = waveformView.pixelsToTime(maxPixel);
            }

            // Completion runs the same cleanup as the countdown's onFinish.
            player.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
                @Override public void onCompletion() {
                    stopPlayback();
                    handler.removeCallbacks(timerRunnable);
                    autoStopEnabled = false;
                    saveLayout.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.VISIBLE);
                }
            });

            // Set before start so updateWaveform begins tracking the cursor.
            playing = true;
            player.seekTo(playStartPosition);
            player.start();
            //让两个控制按钮不可点击
            saveLayout.setVisibility(View.INVISIBLE);
            recordLayout.setVisibility(View.INVISIBLE);

            // Until a playback ends by itself, each gets the countdown, set one second past the
            // recorded length (recordLength, not the playback counter). For example, 7 s recorded
            // stops after 8 s. After that autoStopEnabled stays false until a re-record.
            if (autoStopEnabled) {
                countDownTimer = new CountDownTimer(((recordLength) + 1) * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        stopPlayback();
                        handler.removeCallbacks(timerRunnable);
                        autoStopEnabled = false;
                        saveLayout.setVisibility(View.VISIBLE);
                        recordLayout.setVisibility(View.VISIBLE);
                    }
                }.start();
            }

            // The counter restarts from 0, so the timer now shows playback seconds; recordLength
            // keeps the recording length.
            recordedSeconds = 0;
            handler.postDelayed(timerRunnable, 1000);
            updateWaveform();
            updatePlayButton();
        } catch (Exception e) {

        }
    }

    private long nowMillis() {
        // nanoTime is monotonic, so it is used only for intervals. For example, 250,000,000 ns
        // becomes 250 ms.
        return System.nanoTime() / 1000000;
    }

    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposting first keeps the timer ticking once a second until removeCallbacks is
                // called. The text shows minutes and seconds without padding, so 65 s reads 1:5.
                handler.postDelayed(this, 1000);
                recordedSeconds++;
                timerText.setText((recordedSeconds / 60) + ":" + (recordedSeconds % 60));
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    private void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.cut_icon_play);
        } else {
            playButton.setImageResource(R.drawable.record_icon_stop_record);
        }
    }
    private void computePixelRange() {
        // Called from onSoundFileLoaded, after the sound file and density have been set on the
        // view.
        minPixel = waveformView.secondsToPixels(0.0);
        maxPixel = waveformView.secondsToPixels(50.0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_record: {
                // Only the right-hand confirm button restarts recording. The old recorder is
                // stopped before startRecording writes the new take under the same fileName, and
                // autoStopEnabled is set true again for it.
                final PromptDialog.Builder builder = new PromptDialog.Builder(this);
                builder.setContent("确定重新录制?");
                builder.setRightListener(new PromptDialog.OnRightClickListener() {
                    @Override
                    public void onRightClick(View v) {
                        timerText.setText("0:0");
                        recorder.stop();
                        handler.removeCallbacks(timerRunnable);
                        autoStopEnabled = true;
                        startRecording();
                        waveSurfaceView.setVisibility(View.VISIBLE);
                        waveformView.setVisibility(View.GONE);
                        starButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                        saveLayout.setVisibility(View.INVISIBLE);
                        recordLayout.setVisibility(View.INVISIBLE);
                    }
                });
                builder.setLeftListener(new PromptDialog.OnLeftClickListener() {
                    @Override
                    public void onLeftClick(View v) {
                        builder.build().dismiss();
                    }
                });
                builder.build().show();

                EventReporter.getInstance().reportEventWithLabel("click_rerecording_button", "我的DIY-录制");
                // Playback is stopped as soon as the dialog is shown, whichever answer follows.
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                break;
            }
            case R.id.ll_save: {
                saveRecording();
                break;
            }
            case R.id.iv_back: {
                EventReporter.getInstance().reportEventWithLabel("click_back_button", "我的DIY-录制");
                // Asks for confirmation only while saved is false, that is, after a recording that
                // has not been converted yet.
                if (saved) {
                    finish();
                } else {
                    final PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setContent("确定不保存您的大作吗?");
                    builder.setRightListener(new PromptDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick(View v) {
                            finish();
                            builder.build().dismiss();
                        }
                    });
                    builder.setLeftListener(new PromptDialog.OnLeftClickListener() {
                        @Override
                        public void onLeftClick(View v) {
                            builder.build().dismiss();
                        }
                    });
                    builder.build().show();
                }
                break;
            }
            case R.id.iv_play: {
                // Pixel 0 starts playback from the beginning of the waveform.
                togglePlayback(0);
                break;
            }
            case R.id.iv_star: {
                // Stopping copies the counter into recordLength before the timer is removed.
                // Stopping at 0:12 gives -t 12 and a 13 s countdown. A recording stopped before
                // the first tick gets recordLength 0, so the command carries -t 0 and the
                // countdown lasts 1 s.
                if (recorder != null && recorder.isRecording) {
                    recorder.stop();
                    recordLength = recordedSeconds;
                    waveSurfaceView.setVisibility(View.GONE);
                    starButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    waveformView.setVisibility(View.VISIBLE);
                    loadAudioFile(StoragePaths.recordDir + fileName + ".wav");
                    handler.removeCallbacks(timerRunnable);
                    saveLayout.setVisibility(View.VISIBLE);
                    recordLayout.setVisibility(View.VISIBLE);
                } else {
                    // Both action buttons stay hidden while recording is in progress.
                    waveSurfaceView.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.INVISIBLE);
                    recordLayout.setVisibility(View.INVISIBLE);
                    startRecording();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Zoom, touch and fling callbacks do nothing in this activity.
     */
    @Override public void onZoomIn() {}
    @Override public void onTouchEnd() {}
    @Override public void onWaveformDraw() {
        // Stores the measured width. Redraws happen while playing or while pendingRedraw is
        // non-zero.
        waveformWidth = waveformView.getMeasuredWidth();
        if (lastWidth != lastSampleIndex && !redrawFlag) {
            updateWaveform();
        } else if (playing) {
            updateWaveform();
        } else if (pendingRedraw != 0) {
            updateWaveform();
        }
    }
    @Override public void onTouchStart(float x) {}
    @Override public void onTouchMove(float x) {}
    @Override public void onZoomOut() {}
    @Override public void onFling(float x) {}

    private void saveRecording() {
        // Playback is stopped before the name dialog appears.
        if (playing) {
            stopPlayback();
        }
        // Created on the UI thread, so handleMessage runs there. It casts the message's obj to
        // CharSequence as the chosen name and starts the save with it.
        Handler saveHandler = new Handler() {
            @Override
            public void handleMessage(Message response) {
                CharSequence newName = (CharSequence)response.obj;
                saveWithName(newName);
            }
        };
        Message message = Message.obtain(saveHandler);
        // The default name is the formatted current date followed by the save_name_rea string.
        String defaultName = DateUtils.formatDate(new Date(System.currentTimeMillis())) +
                getString(R.string.save_name_rea);
       SaveDialog saveDialog=new SaveDialog(this,message,defaultName,"我的DIY-录制");
       saveDialog.show();
    }

    /**
     * Conversion runs off the UI thread behind a dialog that cannot be cancelled.
     */
    private void saveWithName(final CharSequence newName) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("保存中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        saveThread = new Thread() {
            public void run() {
                String dirPath = AudioFileTypes.Folders.RECORD_DIR;
                String name = String.valueOf(newName);
                // The output goes to the record folder, under a free name with a .wav suffix. The
                // input is always the fixed recording file.
                String outPath = uniqueFilePath(name, dirPath);
                String inPath = StoragePaths.recordDir + fileName + ".wav";
                convertAndSave(inPath, outPath, name);
            }
        };
        saveThread.start();
    }

    private String buildUniqueFileName(CharSequence name, String ext) {
        // Stays null, and is returned as null, when all 100 candidates already exist.
        String outPath = null;

        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        // The ringtones folder is created if possible. If it still is not a directory, files go to
        // the storage root.
        String ringtonesDir = externalRootDir + "media/audio/ringtones/";

        File f = new File(ringtonesDir);
        f.mkdirs();
        String recordDir = externalRootDir + "media/audio/record/";
        String parentDir = externalRootDir;
        if (f.isDirectory()) {
            parentDir = ringtonesDir;
        }

        String filename = "";
        // Only letters and digits are kept, so "My Song!" becomes "MySong". The candidates are
        // then MySong plus ext, MySong1 plus ext, and so on up to MySong99 plus ext.
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                filename += name.charAt(i);
            }
        }

        // first candidate that cannot be opened is taken as free
        for (int j = 0; j < 100; j++) {
            String candidate;
            if (j > 0) {
                candidate = parentDir + filename + j + ext;
            } else {
                candidate = parentDir + filename + ext;
            }
            try {
                new RandomAccessFile(new File(candidate), "r").close();
            } catch (Exception e) {
                outPath = candidate;
                break;
            }
        }
        return outPath;
    }

    public String uniqueFilePath(String name,String dirPath) {
        File f = new File(dirPath);
        // The folder is created if missing before any name is checked.
        if(!f.exists())f.mkdirs();
        String fileSuffix = "";
        // The suffix is .wav for the saved-WAV, record and WAV folders, .mp3 for the MP3 folder,
        // and empty for any other folder.
        if ((dirPath.equals(AudioFileTypes.Folders.SAVED_WAV_DIR) ||
                dirPath.equals(AudioFileTypes.Folders.RECORD_DIR))
               ) {
            fileSuffix = ".wav";
        } else if (dirPath.equals(AudioFileTypes.Folders.WAV_DIR)) {
            fileSuffix = ".wav";
        } else if (dirPath.equals(AudioFileTypes.Folders.MP3_DIR)) {
            fileSuffix = ".mp3";
        }

        // Tries the bare name first, then the name with the str_d format applied to 1 through 999.
        // If all of them exist, the folder path itself is returned.
        for(int i = 0 ; i < 1000;i ++){
            String number = String.format(getString(R.string.str_d),i);
            String newName = i == 0 ? name + fileSuffix : name + number + fileSuffix;
            if(!RingtoneSetter.fileExists(dirPath + "/" + newName)){
                return dirPath + "/" + newName;
            }
        }
        return dirPath;
    }
    public void convertAndSave(String inPath,String outPath,final String name){
        try {
            String[] cmd = buildFfmpegCommand(inPath, outPath);
            // Runs on the calling thread, here saveThread. onConvertFinished runs only if execute
            // returns without throwing.
            FFmpeg.execute(cmd);
            onConvertFinished(cmd, outPath, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onConvertFinished(String[] cmd, String outPath, String name) {
        // A written file joins My DIY's recordings (type "1", MyDiyActivity's page 1).
        progressDialog.dismiss();
        // The row is written and saved is set only when the output file exists after conversion.
        if (RingtoneSetter.fileExists(outPath)) {
            new SaveRingDao(this).save(new SaveRingEntity(name, outPath, DateUtils.formatTime(System.currentTimeMillis()), "1", false, null, null, null, null, null));
            saved = true;
        }
    }
    public void copyFile(String from, String to) {
        // Copies only when the source exists, in 1444-byte chunks, printing the running byte total
        // after each chunk.
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(from);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(from); //读入原文件
                FileOutputStream fs = new FileOutputStream(to);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Keeps the first recordLength seconds (as the counter stood when recording stopped), drops
     * video, and writes 8 kHz mono A-law PCM. Each path is one argument, spaces and all.
     */
    public String[] buildFfmpegCommand(String input,String out){
        return new String[] {"-i", input, "-vn", "-ss", "0", "-t", "" + recordLength,
                "-ar", "8000", "-ac", "1", "-ab", "64k", "-acodec", "pcm_alaw", out, "-map", "0:0"};
    }
}
