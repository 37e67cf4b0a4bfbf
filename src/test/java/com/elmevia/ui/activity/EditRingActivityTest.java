/*
 * Checks that a ring already in the music folder can be opened in the ring editor, trimmed to its
 * first half and saved as a cut. A WAV file is written under an .mp3 name. RingtoneSetter is asked
 * to open it for editing, and the intent it starts is used to launch EditRingActivity. The test
 * drags the waveform's end marker, enters a title in the save dialog and then polls SaveRingDao
 * until the record appears. Finally it decodes the saved file to check its length.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elmevia.R;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.diy.SoundFile;
import com.elmevia.diy.WaveformView;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.util.AudioFileTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * A ring already downloaded is opened in the editor from its "select" (RingtoneSetter with edit);
 * the end marker dragged to the middle leaves the first half, which is saved into the cut folder
 * and recorded as a cut (type "0").
 */
@RunWith(RobolectricTestRunner.class)
public class EditRingActivityTest {

    @Test
    public void spanCutFromARingIsSavedAsACut() throws Exception {
        // the ring file keeps the .mp3 name it is downloaded under; its content is 4 s of 11025 Hz WAV
        File ringFile = new File(StorageDirs.getInstance().getMusicDir(), "r9.mp3");
        // 4 × 11025 = 44100 samples, which is 4 s at 11025 Hz.
        writeWav(ringFile, 11025, 4 * 11025);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RingtoneSetter.getInstance().downloadAndSetRing(list, "s9", "r9", "r9", 1, true);
        // RingtoneSetter records the editor launch on the plain host activity, and that recorded
        // intent is what builds EditRingActivity.
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditRingActivity activity = Robolectric.buildActivity(EditRingActivity.class, intent).setup().get();
        WaveformView waveform = (WaveformView) activity.findViewById(R.id.waveform);
        // Loading the sound file finishes asynchronously. Polling up to 200 × 20 ms (about 4 s)
        // and idling the main looper each round lets its posted result reach the waveform.
        for (int i = 0; i < 200 && !waveform.hasSoundFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(waveform.hasSoundFile());

        // The touches use waveform positions as x coordinates. A press at the maximum position
        // grabs the end marker, and moving to end / 2 leaves the first half selected.
        int end = waveform.getMaxPosition();
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, 10, 0));
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, end / 2, 10, 0));
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, end / 2, 10, 0));
        // Before the save, no cut exists. A later non-null result must therefore come from this
        // save.
        assertNull(new SaveRingDao(activity).findByType("0"));
        activity.findViewById(R.id.tv_edit_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a name of spaces only is refused and the dialog stays
        ((EditText) dialog.findViewById(R.id.et_title)).setText("  ");
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("您的大作还没有名字呢!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("cut1");
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<SaveRingEntity> cuts = null;
        // Polls for up to 1500 × 20 ms (about 30 s) until the DAO returns a list of cuts.
        for (int i = 0; i < 1500 && cuts == null; i++) {
            Thread.sleep(20);
            cuts = new SaveRingDao(activity).findByType("0");
        }
        assertNotNull(cuts);
        assertEquals("cut1", cuts.get(0).getName());
        // The cut is stored in the cut folder under its title plus ".wav", whatever extension the
        // source ring had.
        assertEquals(new File(AudioFileTypes.Folders.CUT_DIR, "cut1.wav").getPath(), cuts.get(0).getUrl());
        SoundFile cut = SoundFile.create(cuts.get(0).getUrl(), null);
        // Half of 44100 samples is 22050, and 22050 / 11025 = 2.0 s. The 0.05 s tolerance allows
        // for marker rounding.
        assertEquals(2.0, cut.getNumSamples() / 11025.0, 0.05);
    }

    /**
     * 16-bit mono PCM, a 440 Hz tone.
     */
    static void writeWav(File file, int rate, int samples) throws Exception {
        file.getParentFile().mkdirs();
        // 44 header bytes plus 2 bytes per 16-bit sample. For example, 44100 samples need 88244
        // bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: the 36 remaining header bytes plus
        // the data bytes.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // The fmt chunk has 16 bytes: PCM format 1, one channel, the sample rate, a byte rate of
        // rate × 2, a block align of 2 and 16 bits per sample.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 keeps every sample well inside the signed 16-bit range.
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.array());
        out.close();
    }
}
