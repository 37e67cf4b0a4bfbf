package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.db.SaveRingDao;
import com.elmevia.data.entity.SaveRingEntity;
import com.elmevia.ui.fragment.MyCutFragment;
import com.elmevia.util.AudioFileTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * My DIY's edit mode: a selected cut is deleted with its file, the other stays, and the edit button
 * turns back to "编辑"; 剪辑 hands the cut left to the editor by its whole path.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDiyActivityTest {

    @Test
    public void editModeDeletesSelectedRowsWithTheirFiles() throws Exception {
        File dir = new File(AudioFileTypes.Folders.CUT_DIR);
        File first = new File(dir, "a.wav");
        File second = new File(dir, "b #2.wav");
        EditRingActivityTest.writeWav(first, 8000, 800);
        EditRingActivityTest.writeWav(second, 8000, 800);
        SaveRingDao dao = new SaveRingDao(RuntimeEnvironment.getApplication());
        dao.save(new SaveRingEntity("a", first.getPath(), "", "0", false, null, null, null, null, null));
        dao.save(new SaveRingEntity("b", second.getPath(), "", "0", false, null, null, null, null, null));
        MyDiyActivity activity = Robolectric.buildActivity(MyDiyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == MyCutFragment.class) {
                page = fragment;
            }
        }
        ListView list = (ListView) page.getView().findViewById(R.id.lv_diy);
        assertEquals(2, list.getAdapter().getCount());

        TextView edit = (TextView) activity.findViewById(R.id.tv_editer);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        page.getView().findViewById(R.id.tv_diy_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertTrue(second.exists());
        List<SaveRingEntity> left = dao.findByType("0");
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("编辑", edit.getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_diy_cut).performClick();
        assertEquals(second.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }
}
