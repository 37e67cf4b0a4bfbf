/*
 * Ring list that uses row type 0, so taps play rings. It measures with an effectively unbounded
 * AT_MOST height, so all rows are laid out inside an outer scrolling container.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

/**
 * 本周热门
 */
public class WeekRecommendListView extends RingListView implements AdapterView.OnItemClickListener {

    /**
     * Only the attribute constructor exists, so this view is created through layout inflation.
     */
    public WeekRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受限，让列表在外层滚动容器中完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The width spec is passed through unchanged; only the height limit is lifted.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }


    @Override
    protected int getRingItemType() {
        return 0;
    }
}
