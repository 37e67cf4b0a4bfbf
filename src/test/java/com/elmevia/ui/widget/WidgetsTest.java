/*
 * Builds each widget on its own from one plain activity at xhdpi density and checks sizes and
 * touch handling without any app screen around it. BottomItemView is checked once from the real
 * home layout and once from a bare attribute set, to see which defaults it applies. FlowLayout is
 * measured as a scrolling parent would measure it. PtrFrameLayout gets a scripted touch sequence,
 * and a UI handler records whether a pull began.
 */
package com.elmevia.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elmevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The home screen's bottom tabs, the flow of tags and the pull frame that lets sideways swipes
 * through, each on its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetsTest {

    /**
     * JUnit 4 makes a new test instance for each test, so each test builds and sets up its own
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bottomTabSizesItsTextOnceAndKeepsDefaultsForWhatTheLayoutLeavesOut() {
        // The tab is inflated from home_activity, so the attributes it gets are the ones that
        // layout sets.
        BottomItemView home = (BottomItemView) View.inflate(activity, R.layout.home_activity, null).findViewById(R.id.bottom_home);
        float sp12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, activity.getResources().getDisplayMetrics());
        // At xhdpi the density is 2, so 12sp is 24px at font scale 1. Comparing rounded values
        // absorbs float error from TypedValue.
        assertEquals(Math.round(sp12), Math.round(home.getmTextView().getTextSize()));

        // a tab with its text alone
        BottomItemView bare = new BottomItemView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.bottomText, "首页").build());
        // 25dp at density 2 is 50px, expected for both the width and the height of the icon.
        int dp25 = Math.round(25 * activity.getResources().getDisplayMetrics().density);
        assertEquals(dp25, bare.getImageView().getLayoutParams().width);
        assertEquals(dp25, bare.getImageView().getLayoutParams().height);
        // A delta of 0 requires exactly the size a plain TextView starts with, so the bare tab
        // must leave the text size alone.
        assertEquals(new TextView(activity).getTextSize(), bare.getmTextView().getTextSize(), 0f);
    }

    @Test
    public void flowInAScrollingParentKeepsItsRowsHigh() {
        // Three short tags that should fit side by side in 720px.
        FlowLayout flow = new FlowLayout(activity);
        for (String tag : new String[]{"海边", "林小雨", "夏夜萤火"}) {
            TextView text = new TextView(activity);
            text.setText(tag);
            flow.addView(text);
        }
        // EXACTLY 720 wide and UNSPECIFIED height, the way a ScrollView measures its child, so no
        // height limit reaches the flow.
        flow.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This check stops the next equality from passing with both heights at zero.
        assertTrue(flow.getChildAt(0).getMeasuredHeight() > 0);
        // With one row, the flow is expected to be exactly as tall as that row's first child.
        assertEquals(flow.getChildAt(0).getMeasuredHeight(), flow.getMeasuredHeight());
    }

    @Test
    public void aFingerThatTremblesSidewaysAndThenPullsDownPulls() {
        // The frame comes from the real frag_activity_child layout, so it keeps its content child
        // from that layout; the header is added in code.
        PtrFrameLayout frame = (PtrFrameLayout) View.inflate(activity, R.layout.frag_activity_child, null).findViewById(R.id.ptr_frame);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(activity);
        frame.setHeaderView(header);
        // Turns on the option that lets sideways moves through. The gesture below checks that a
        // small sideways jitter at the start does not block the later downward pull.
        frame.disableWhenHorizontalMove(true);
        // A one-element array, because the anonymous handler can only change state it reaches
        // through a final variable.
        final boolean[] pulled = new boolean[1];
        frame.setPtrHandler(new PtrHandler() {
            // Always true, so only the finger's path decides whether a pull starts.
            public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View h) {
                return true;
            }

            public void onRefreshBegin(PtrFrameLayout f) {
            }
        });
        frame.addPtrUIHandler(new PtrUIHandler() {
            public void onUIReset(PtrFrameLayout f) {
            }

            // Used as the sign that the frame started a pull.
            public void onUIRefreshPrepare(PtrFrameLayout f) {
                pulled[0] = true;
            }

            public void onUIRefreshBegin(PtrFrameLayout f) {
            }

            public void onUIRefreshComplete(PtrFrameLayout f) {
            }

            public void onUIPositionChange(PtrFrameLayout f, boolean underTouch, byte status, PtrIndicator indicator) {
            }
        });
        // Measuring and laying out at 720x1200 gives the frame and header real sizes before any
        // touch arrives.
        frame.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 720, 1200);
        // A down at (100,100), then 2px sideways, then 200px straight down.
        float[][] moves = {{100, 100}, {102, 100}, {102, 300}};
        for (int i = 0; i < moves.length; i++) {
            // The first event is ACTION_DOWN and the rest are ACTION_MOVE, with event times 0, 1
            // and 2 ms taken from the loop index. No ACTION_UP is sent, so the check happens
            // during the gesture.
            frame.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, moves[i][0], moves[i][1], 0));
        }
        assertTrue(pulled[0]);
    }
}
