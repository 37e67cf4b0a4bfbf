/*
 * A pager title that keeps its parent class's colour fade and also scales between minScale and
 * full size as the enter or leave percent changes.
 */
package com.elmevia.ui.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 翻页时颜色渐变并缩放的标题：选中的标题为原大小，其余缩小到minScale
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Example: with minScale 0.75 and enterPercent 0.5, the scale is 0.75 + 0.25 × 0.5 =
        // 0.875. At 1 it reaches full size.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // This mirrors onEnter: a leavePercent of 0 keeps the scale at 1.0, and 1 shrinks it to
        // 0.75.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }
}
