/*
 * Search result list that reports row type 0, so taps play the ring through RingListView's click
 * handling.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 搜索界面列表
 */
public class SearchResultListView extends RingListView {

    public SearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultListView(Context context) {
        super(context);
    }

    @Override
    protected int getRingItemType() {
        return 0;
    }
}
