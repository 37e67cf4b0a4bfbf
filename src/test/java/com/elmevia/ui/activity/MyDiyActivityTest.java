/*
 * Drives MyDiyActivity under Robolectric against real WAV files in the cut folder and rows saved
 * through SaveRingDao with type "0", then checks the file system, the DAO and the list adapter
 * together. Each test saves its rows before building the activity, because the cut page reads them
 * when it first shows. cutPage drains the main looper and picks out the MyCutFragment. The
 * playback test reaches into PlayerManager's engine by reflection to wait for its check thread and
 * to read its MediaPlayer state.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.player.PlayerManager;
import com.elmevia.ui.fragment.MyCutFragment;
import com.elmevia.util.AudioFileTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * My DIY's edit mode: a selected cut is deleted with its file, the other stays, and the edit button
 * turns back to "编辑"; 剪辑 hands the cut left to the editor by its whole path. A tapped cut plays
 * from the first tap and a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDiyActivityTest {

    @Test
    public void editModeDeletesSelectedRowsWithTheirFiles() throws Exception {
        File dir = new File(AudioFileTypes.Folders.CUT_DIR);
        File first = new File(dir, "a.wav");
        // The name holds a space and a '#'. In URI syntax a '#' starts a fragment, so the closing
        // intent check shows the path reaches the editor whole.
        File second = new File(dir, "b #2.wav");
        EditRingActivityTest.writeWav(first, 8000, 800);
        EditRingActivityTest.writeWav(second, 8000, 800);
        SaveRingDao dao = new SaveRingDao(RuntimeEnvironment.getApplication());
        // Type "0" is the group that findByType("0") reads back below, so both rows land in the
        // list the cut page shows.
        dao.save(new SaveRingEntity("a", first.getPath(), "", "0", false, null, null, null, null, null));
        dao.save(new SaveRingEntity("b", second.getPath(), "", "0", false, null, null, null, null, null));
        // Built after both rows are saved so the first load already sees them, which the count of
        // 2 confirms.
        MyDiyActivity activity = Robolectric.buildActivity(MyDiyActivity.class).setup().get();
        Fragment page = cutPage(activity);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_diy);
        assertEquals(2, list.getAdapter().getCount());

        TextView edit = (TextView) activity.findViewById(R.id.tv_editer);
        edit.performClick();
        // Idles the main looper so the work posted by the edit click runs before the row tap.
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode this tap selects the row. Position 0 must be row "a", as the file and DAO
        // checks below require.
        list.performItemClick(null, 0, 0);
        page.getView().findViewById(R.id.tv_diy_delete).performClick();
        // Drained again so the deletion's posted work finishes before the file and list checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the selected row's file is removed, and the other file in the same folder stays.
        assertFalse(first.exists());
        assertTrue(second.exists());
        List<SaveRingEntity> left = dao.findByType("0");
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("编辑", edit.getText().toString());
        // A row view is built straight from the adapter for position 0, now row "b", and its cut
        // button is clicked. The started intent's data path must equal the file path, space and
        // '#' included.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_diy_cut).performClick();
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void tappedCutPlaysFromTheFirstTapAndSecondTapStopsIt() throws Exception {
        // Reports every data source as 2000 ms long with no preparation delay, so the shadow
        // MediaPlayer can prepare and start the WAV.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File cut = new File(AudioFileTypes.Folders.CUT_DIR, "c.wav");
        EditRingActivityTest.writeWav(cut, 44100, 88200);
        new SaveRingDao(RuntimeEnvironment.getApplication()).save(new SaveRingEntity("c", cut.getPath(), "", "0", false, null, null, null, null, null));
        ListView list = (ListView) cutPage(Robolectric.buildActivity(MyDiyActivity.class).setup().get()).getView().findViewById(R.id.lv_diy);

        list.performItemClick(null, 0, 0);
        Object engine = ReflectionHelpers.getField(PlayerManager.getInstance(), "engine");
        // Waits up to 3 seconds for the engine's checkThread to end. Both fields are found by
        // their private names, so renaming them breaks this only at run time.
        ReflectionHelpers.<Thread>getField(engine, "checkThread").join(3000);
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        // Idles so callbacks posted back to the main thread arrive before the player state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(PlayerManager.getInstance().isPlaying());

        // The assertions follow this second tap with no looper idle, so the stop is expected to
        // happen within the click itself.
        list.performItemClick(null, 0, 0);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    /**
     * Drains the looper so the pager's fragments are attached, then returns the first one whose
     * class is exactly MyCutFragment, which skips subclasses. It returns null if none is attached,
     * and the callers then fail on getView.
     */
    private static Fragment cutPage(MyDiyActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == MyCutFragment.class) {
                return fragment;
            }
        }
        return null;
    }
}
