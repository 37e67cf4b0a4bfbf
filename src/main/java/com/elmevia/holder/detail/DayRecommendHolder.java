/*
 * Shows the header image of a daily-recommendation detail page, loading the entity's tenpicpath
 * URL through ImageLoader each time data is bound.
 */
package com.elmevia.holder.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.util.ImageLoader;

/**
 * Description: 每日推荐详情页Holder
 */

public class DayRecommendHolder extends BaseHolder<DayRecommendDataEntity> {

    private ImageView headerImage;
    private TextView titleView;
    public DayRecommendHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        headerImage = findView(R.id.iv_detail_header);
        titleView = findView(R.id.tv_detail_title);
        // The title view is hidden once at setup, so this header shows only the image.
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void onDataBound() {
        ImageLoader.getInstance().displayImage(data.getTenpicpath(),headerImage);
    }
}
