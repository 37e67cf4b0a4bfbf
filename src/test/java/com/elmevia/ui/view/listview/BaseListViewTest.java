/*
 * Checks that SubjectListView's item click takes header rows into account. A header view is added
 * before three subjects are set. A click on the header row must start nothing. A click on row 2
 * must open DetailActivity with type 3 and the second subject as its data extra, because row
 * positions count the header.
 */
package com.elmevia.ui.view.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elmevia.data.entity.PartEntity;
import com.elmevia.ui.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListViewTest {

    @Test
    public void itemClickSkipsHeaderRowsAndOpensTheTappedSubject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectListView list = new SubjectListView(activity);
        List<PartEntity> subjects = new ArrayList<>();
        for (String name : new String[]{"s0", "s1", "s2"}) {
            PartEntity part = new PartEntity();
            part.setPid(name);
            part.setName(name);
            subjects.add(part);
        }
        // With one header, every subject's row position is its list index plus one.
        list.addHeaderView(new View(activity));
        list.setData(subjects);

        // row 0 is the header: nothing opens
        list.performItemClick(new View(activity), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // row 2 is the second subject
        list.performItemClick(new View(activity), 2, 1);
        // With the header counted, row 2 is s1.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is opened with type 3.
        assertEquals(3, intent.getIntExtra("type", -1));
        assertEquals("s1", ((PartEntity) intent.getParcelableExtra("data")).getName());
    }
}
