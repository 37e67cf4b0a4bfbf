/*
 * Checks that BoutiqueClassHolder reorders its parts when one is clicked. A small layout carries
 * the title and grid ids the holder looks up, and three parts are bound to it. After a click on
 * the third part, the test checks that a screen starts with that part as its data extra. After 800
 * ms of looper time, the clicked part must be first in the list the test passed in, and the grid
 * must return the same objects at the same positions.
 */
package com.elmevia.ui.view.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.holder.BoutiqueClassHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassGridViewTest {

    @Test
    public void clickedClassMovesFirstInTheSameList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder is built on this block, so the title and grid need the ids it reads.
        LinearLayout block = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(R.id.tv_boutique_title);
        ClassGridView grid = new ClassGridView(activity, null);
        grid.setId(R.id.gv_class_recommend);
        block.addView(title);
        block.addView(grid);
        BoutiqueClassHolder holder = new BoutiqueClassHolder(block);

        List<PartEntity> parts = new ArrayList<>();
        for (String name : new String[]{"c0", "c1", "c2"}) {
            PartEntity part = new PartEntity();
            part.setPid(name);
            part.setName(name);
            parts.add(part);
        }
        holder.bindData(parts);

        // Position 2 and id 2 select the part named c2.
        grid.performItemClick(new View(activity), 2, 2);
        assertEquals("c2", ((PartEntity) shadowOf(activity).getNextStartedActivity().getParcelableExtra("data")).getName());
        // The order is checked only after 800 ms of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        // sorted in place: the holder's own list and the grid agree
        assertEquals("c2", parts.get(0).getName());
        // assertSame checks object identity, so the grid must read the holder's own reordered list
        // and not a copy.
        assertSame(parts.get(0), grid.getItemAtPosition(0));
        assertSame(parts.get(1), grid.getItemAtPosition(1));
    }
}
