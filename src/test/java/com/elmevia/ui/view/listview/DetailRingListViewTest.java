/*
 * Checks under Robolectric that DetailRingListView calls its load-more listener when its footer
 * comes on screen, does not call it again while that request is open, and puts appended rings
 * after the ones it already holds. It also checks that a LoadMoreHolder in its error state calls
 * its retry listener once per tap. Both tests count calls in the requests field, and JUnit 4 makes
 * a new test instance for each test, so each count starts at zero.
 */
package com.elmevia.ui.view.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elmevia.R;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.holder.LoadMoreHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailRingListViewTest {

    private int requests;

    /**
     * Builds count rings with ids and names numbered from the value of from. For example, rings(2,
     * 2) gives r2 and r3, so an appended page continues the ids of the first page.
     */
    private static List<RingEntity> rings(int from, int count) {
        List<RingEntity> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            RingEntity ring = new RingEntity();
            ring.setRingid("r" + i);
            ring.setName("ring " + i);
            list.add(ring);
        }
        return list;
    }

    @Test
    public void asksForMoreWhenLastRowShowsAndAppends() {
        // Calling setup() takes the activity through creation and resume, so the list can be
        // attached to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetailRingListView list = new DetailRingListView(activity);
        list.setOnLoadMoreDataListener(new LoadMoreHolder.OnLoadMoreRetryListener() {
            @Override
            public void onLoadMoreRetry(LoadMoreHolder loadMoreHolder) {
                requests++;
            }
        });
        list.setData(rings(0, 2));
        // The listener and the first two rings are set before the list is attached, so the first
        // layout already sees the footer under the second row.
        activity.setContentView(list);
        // Runs the work queued on the paused main looper, including layout, so the footer can show
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the footer shows under two rows: one request, and no more while it is pending
        assertEquals(1, requests);
        // Forces one more layout pass while the footer is still visible; the count staying at 1
        // shows that the open request blocks a second call.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests);

        // Adding r2 and r3 answers the open request.
        list.appendRings(rings(2, 2));
        shadowOf(Looper.getMainLooper()).idle();
        // 2 rows at first plus 2 appended gives 4 rows.
        assertEquals(4, list.getListData().size());
        // Position 3 holding r3 shows that the new rings follow r0 and r1 in the order given.
        assertEquals("r3", ((RingEntity) list.getItemAtPosition(3)).getRingid());
        // the footer still shows after the short page, so the next page is asked for
        assertEquals(2, requests);
    }

    @Test
    public void tapOnFailedPageFooterAsksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Tests the footer holder alone, with no list around it; the lambda is its retry listener.
        LoadMoreHolder footer = new LoadMoreHolder(View.inflate(activity, R.layout.holder_load_more_view, null), holder -> requests++);
        // Only the error state is expected to make rl_load_error the tap target.
        footer.bindData(LoadMoreHolder.STATE_ERROR);
        // The assertion that follows expects a single call for a single click.
        footer.getItemView().findViewById(R.id.rl_load_error).performClick();
        assertEquals(1, requests);
    }
}
