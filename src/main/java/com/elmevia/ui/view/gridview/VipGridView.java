/*
 * Shows three fixed privilege labels in a single row, with one column per label. init must be
 * called after construction, because the constructor sets no adapter.
 */
package com.elmevia.ui.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elmevia.R;

/**
 * VIP会员特权宫格
 */
public class VipGridView extends GridView {

    public VipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        String[] privileges = {"0元彩铃\n百万高清彩铃", "0元振铃\n百万高清振铃", "免费抽奖\n话费流量红包"};
        // The column count follows the array length, so adding a label adds a column.
        setNumColumns(privileges.length);
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.holder_vip_grid_item_view, R.id.tv_vip_privilege, privileges));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //不滚动，全部展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
