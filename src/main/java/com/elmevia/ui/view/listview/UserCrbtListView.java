/*
 * Ring list that reports row type 1, so taps on its rows do not start playback. It measures itself
 * with an almost unbounded height, so it lays out every row instead of scrolling.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

public class UserCrbtListView extends RingListView {

    public UserCrbtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCrbtListView(Context context) {
        super(context);
    }

    @Override
    protected int getRingItemType() {
        return 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受限，让列表在外层滚动容器中完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
        // MeasureSpec, so AT_MOST with it places no practical limit on the height.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
