/*
 * Header for a ranking-list task detail; it loads a PartEntity's synopsis image URL into the
 * header image view.
 */
package com.elmevia.holder.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.util.ImageLoader;

/**
 * Description:  排行榜--任务详情顶部
 */

public class RankHeaderHolder extends BaseHolder<PartEntity> {

    private TextView titleView;
    private ImageView headerImage;

    public RankHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.tv_detail_title);
        headerImage = findView(R.id.iv_detail_header);
        // Both views are hidden at setup and nothing here shows them again, so the loaded image
        // stays out of sight unless other code changes their visibility.
        titleView.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
    }

    @Override
    protected void onDataBound() {
        ImageLoader.getInstance().displayImage(data.getSynopsis().getSinfo(),headerImage);
    }
}
