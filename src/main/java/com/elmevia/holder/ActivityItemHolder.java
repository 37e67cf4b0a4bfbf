/*
 * Shows one activity entry in a list row: initViews, run by the BaseHolder constructor, looks up
 * the title and image views, and each bind writes the entity's name and hands its logo path to
 * ImageLoader.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.ActivityEntity;
import com.elmevia.util.ImageLoader;

/**
 * 列表每一项
 *
 */
public class ActivityItemHolder extends BaseHolder<ActivityEntity> {

    private TextView titleView;
    private ImageView imageView;


    public ActivityItemHolder(View v) {
        super(v);
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.tv_act_title);
        imageView = findView(R.id.iv_act_img);
    }

    @Override
    protected void onDataBound() {
        titleView.setText(data.getName());
        ImageLoader.getInstance().displayImage(data.getLogopath(), imageView);
    }
}
