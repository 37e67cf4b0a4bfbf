/*
 * Header of a topic-recommendation detail page: on each bind it writes the PartEntity's summary
 * into the description view and loads its synopsis image URL into the header image.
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
 * Description:  专题推荐详情头部
 */

public class SubjectHeaderHolder extends BaseHolder<PartEntity> {

    private ImageView headerImage;
    private TextView descView;
    private TextView descTitleView;

    public SubjectHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        headerImage = findView(R.id.iv_detail_header);
        descView = findView(R.id.tv_detail_desc);
        descTitleView = findView(R.id.tv_de);
    }

    @Override
    protected void onDataBound() {
        descView.setText(data.getSummary());
        // getSynopsis must return non-null here, because its image URL is read directly.
        ImageLoader.getInstance().displayImage(data.getSynopsis().getSinfo(),headerImage);
    }
}
