/*
 * Records from a Robolectric microphone source that generates a sine tone, then checks
 * ReaudioActivity's playback, saving and timer. recorded taps the record button, advances both the
 * looper clock and the wall clock by the requested seconds, and stops. It then polls until the
 * WaveformView has loaded the take. SPEAKER, when registered, slows AudioTrack writes to real
 * time, so playback lasts as long as the audio. The microphone source and the speaker listener are
 * global to the shadows, so clearMicrophone removes them after each test.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.diy.SoundFile;
import com.elmevia.diy.WaveformView;
import com.elmevia.ui.fragment.MyReadFragment;
import com.elmevia.util.AudioFileTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * A take recorded from the microphone (a 440 Hz tone at the real rate), listened to, is saved under
 * a name with a space: the save command's output (the first recorded seconds, 8 kHz mono A-law) is
 * written and My DIY's recordings page lists it; the same name again is refused. Playing again after
 * a stop runs past the stopped length, and a closed screen's timer stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaudioActivityTest {

    /** A speaker that takes the samples as fast as it plays them, 16-bit mono. */
    private static final ShadowAudioTrack.OnAudioDataWrittenListener SPEAKER = (track, data, format) -> {
        try {
            // Sleeps as long as the written bytes last at 16-bit mono, two bytes a sample. For
            // example, 16000 bytes at 8000 Hz take 16000*1000/(2*8000) = 1000 ms.
            Thread.sleep(data.length * 1000L / (2 * track.getSampleRate()));
        } catch (InterruptedException ignored) {
        }
    };

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(SPEAKER);
    }

    private static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across reads so the sine wave carries on from one buffer
            // to the next without a jump.
            private long n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // A 440 Hz sine with amplitude 8000 at 16000 samples a second; n/16000 is the
                    // time in seconds.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000));
                }
                try {
                    // Sleeps as long as the samples last at 16 kHz, so 1600 samples take 100 ms.
                    // The recorder therefore gets data at about real time, and N seconds of
                    // recording hold about N seconds of tone.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
    }

    /** A take of the seconds recorded and loaded for playback. */
    private static ReaudioActivity recorded(int seconds) throws Exception {
        microphone();
        ReaudioActivity activity = Robolectric.buildActivity(ReaudioActivity.class).setup().get();
        activity.findViewById(R.id.iv_star).performClick();
        // Both clocks are advanced. idleFor runs the main-thread timers, and the sleep lets the
        // recording thread gather real samples, with 500 ms spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(seconds * 1000L + 500);
        activity.findViewById(R.id.iv_star).performClick();
        WaveformView waveform = (WaveformView) activity.findViewById(R.id.waveform);
        // Polls up to 200 times, 20 ms apart (about 4 seconds), draining the looper each time so
        // the loaded take can reach the waveform.
        for (int i = 0; i < 200 && !waveform.hasSoundFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(waveform.hasSoundFile());
        return activity;
    }

    @Test
    public void recordingSavedIsListedInMyDiy() throws Exception {
        ReaudioActivity activity = recorded(2);
        activity.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.iv_play).performClick();

        // Recordings use type "1". Before the save this query is expected to give null rather than
        // an empty list, which is the value the wait below polls on.
        assertNull(new SaveRingDao(activity).findByType("1"));
        activity.findViewById(R.id.ll_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("take 1");
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<SaveRingEntity> saved = null;
        // Up to 1500 tries, 20 ms apart (about 30 seconds), for the save command to write the file
        // and its row.
        for (int i = 0; i < 1500 && saved == null; i++) {
            Thread.sleep(20);
            saved = new SaveRingDao(activity).findByType("1");
        }
        assertNotNull(saved);
        assertEquals(1, saved.size());
        // The space in the name is kept in the path, and the file goes into the record folder with
        // a .wav suffix.
        assertEquals(AudioFileTypes.Folders.RECORD_DIR + "/take 1.wav", saved.get(0).getUrl());
        SoundFile file = SoundFile.create(saved.get(0).getUrl(), null);
        assertEquals(8000, file.getSampleRate());
        assertEquals(1, file.getChannels());
        // Two seconds at 8000 Hz is 16000 samples, so exactly the first two recorded seconds are
        // kept.
        assertEquals(2 * 8000, file.getNumSamples());
        // the tone survives A-law: its RMS is 8000 / sqrt(2)
        assertEquals(5657, file.getFrameGains()[50], 150);
        activity.findViewById(R.id.ll_save).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("take 1");
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("文件名已存在,请重新输入", ShadowToast.getTextOfLatestToast());

        // The extra "item" of 1 opens My DIY on the page whose MyReadFragment lists the type "1"
        // rows.
        MyDiyActivity diy = Robolectric.buildActivity(MyDiyActivity.class, new Intent().putExtra("item", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // The last MyReadFragment found wins. If none is attached, list stays null and the count
        // check throws.
        for (Fragment fragment : diy.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyReadFragment) {
                list = (ListView) fragment.getView().findViewById(R.id.lv_diy);
            }
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("take 1", ((SaveRingEntity) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void playingAgainAfterAStopRunsPastTheStoppedLength() throws Exception {
        ShadowAudioTrack.addAudioDataListener(SPEAKER);
        ReaudioActivity activity = recorded(3);
        View play = activity.findViewById(R.id.iv_play);
        play.performClick();
        // Plays one second of looper time, then the next click stops and the one after plays
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        play.performClick();
        play.performClick();
        // 2.5 s after the restart is past the one second played before the stop but short of the
        // 3-second take, so playback should still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // still playing: save stays hidden until the take's own length has passed
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_save).getVisibility());
        play.performClick();
        // Stopping by hand brings the save control back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_save).getVisibility());
    }

    @Test
    public void closedWhileRecordingItsTimerStops() throws Exception {
        microphone();
        ActivityController<ReaudioActivity> controller = Robolectric.buildActivity(ReaudioActivity.class).setup();
        TextView timer = (TextView) controller.get().findViewById(R.id.timer);
        controller.get().findViewById(R.id.iv_star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Destroyed before the timer text is read, so any later change could only come from a
        // timer left running.
        controller.destroy();
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, timer.getText().toString());
    }
}
