/*
 * Supplies the MagicIndicator navigator with one tab title per PartEntity and a single underline
 * indicator, and ties each title to a ViewPager page. Clicking a title moves the pager to that
 * title's own index, so the order of parts must match the order of the pager's pages. Titles are
 * ScaleTransitionPagerTitleView instances that switch between gray (#444444) and green (#1DC363)
 * when selected.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.elmevia.data.entity.PartEntity;
import com.elmevia.ui.widget.ScaleTransitionPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PartTitleAdapter extends CommonNavigatorAdapter {
    public List<PartEntity> parts;
    private ViewPager viewPager;
    public PartTitleAdapter(List<PartEntity> parts, ViewPager viewPager) {
        this.parts=parts;
        this.viewPager=viewPager;
    }

    @Override
    public int getCount() {
        // Read from the list on every call, so the tab count follows whatever the public parts
        // list holds when the navigator asks.
        return parts.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
        simplePagerTitleView.setTextSize(16);
        simplePagerTitleView.setNormalColor(Color.parseColor("#444444"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#1DC363"));
        simplePagerTitleView.setText(parts.get(index).getTitle());
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is final and captured separately for each title, so each listener keeps
                // its own page number.
                viewPager.setCurrentItem(index);
            }
        });

        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
        indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
        indicator.setLineWidth(UIUtil.dip2px(context, 23.0));
        indicator.setRoundRadius(UIUtil.dip2px(context, 1.0));
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator());
        indicator.setColors(Color.parseColor("#ffffffff"));
        return indicator;
    }
}
