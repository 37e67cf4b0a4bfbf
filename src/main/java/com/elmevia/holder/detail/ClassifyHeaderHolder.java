/*
 * Loads the header image of a detail page, taking the image URL from either a TagEntity or a
 * PartEntity bound as data and showing it through the shared ImageLoader.
 */
package com.elmevia.holder.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.TagEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.util.ImageLoader;

/**
 * 分类-任务详情-界面头部
 */

public class ClassifyHeaderHolder extends BaseHolder {

    private ImageView headerImage;
    private TextView titleView;
    public ClassifyHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        headerImage = (ImageView) findView(R.id.iv_detail_header);
        titleView = (TextView) findView(R.id.tv_detail_title);
    }

    @Override
    protected void onDataBound() {
        // The holder is raw-typed, so data is tested by type; data of any other type leaves the
        // image untouched.
        if(data instanceof TagEntity){
            ImageLoader.getInstance().displayImage(((TagEntity) data).getValue(),headerImage);
        }else if(data instanceof PartEntity){
            ImageLoader.getInstance().displayImage(((PartEntity) data).getSynopsis().getSinfo(),headerImage);
        }
    }
}
