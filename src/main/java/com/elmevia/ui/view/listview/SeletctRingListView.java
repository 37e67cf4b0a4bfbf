/*
 * Subclass of LocalMusicListView whose only change is to report row type 0 from getRingItemType.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 选择铃声列表
 */
public class SeletctRingListView extends LocalMusicListView {

    public SeletctRingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeletctRingListView(Context context) {
        super(context);
    }

    @Override
    protected int getRingItemType() {
        return 0;
    }
}
