/*
 * Defines a minimal BaseLoadDataActivity that inflates a layout with a pull-to-refresh frame,
 * hands setupPtr a handler of its own that counts refreshes, and leaves the base class's refresh
 * hook empty. The test triggers one refresh and expects the screen's own handler to have run once.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elmevia.R;
import com.elmevia.ui.widget.PageContainer;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen that sets up pull-to-refresh with a handler of its own has that handler refresh it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLoadDataActivityTest {

    public static class OwnRefreshScreen extends BaseLoadDataActivity {
        PtrFrameLayout frame;
        int refreshes;

        @Override
        protected View createContentView() {
            View root = View.inflate(this, R.layout.activity_msg_list, null);
            frame = findChildView(root, R.id.ptr_frame);
            setupPtr(frame, new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshes++;
                }
            });
            return root;
        }

        @Override
        protected void initViews() {
            setPageListener(PageContainer.PageState.SUCCESS);
        }

        @Override
        protected void onRetry() {
        }

        @Override
        protected void onRefreshBegin(PtrFrameLayout frame) {
        }
    }

    @Test
    public void refreshRunsTheScreensOwnHandler() {
        OwnRefreshScreen screen = Robolectric.buildActivity(OwnRefreshScreen.class).setup().get();
        // Nothing is awaited, so the handler must run within autoRefresh for the count to be 1.
        screen.frame.autoRefresh(true);
        assertEquals(1, screen.refreshes);
    }
}
