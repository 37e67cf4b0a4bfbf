/*
 * Ring list that uses row type 4 and, like the other expanding lists, measures at full content
 * height. Its only constructor takes attributes, so it is built from layouts.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

/**
 * 用户收藏的铃声列表
 */
public class UserLikeListView extends RingListView implements AdapterView.OnItemClickListener {

    public UserLikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getRingItemType() {
        return 4;
    }

    /**
     * The height is passed as AT_MOST Integer.MAX_VALUE >> 2, which gives effectively no cap, so
     * every row is measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度不受限，让列表在外层滚动容器中完全展开
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
