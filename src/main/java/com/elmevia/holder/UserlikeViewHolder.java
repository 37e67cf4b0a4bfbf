/*
 * Binds a LikedPartEntity into the same subject row view ids, showing its logo through
 * ImageLoader, its part name as the title and its parttime text unchanged.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.util.ImageLoader;

public class UserlikeViewHolder extends BaseHolder<LikedPartEntity>{
    private ImageView imageView;
    private TextView timeView;
    private TextView titleView;
    public UserlikeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        imageView = findView(R.id.iv_subject_img);
        timeView = findView(R.id.tv_subject_time_text);
        titleView = findView(R.id.tv_subject_title_text);
    }

    @Override
    protected void onDataBound() {
        ImageLoader.getInstance().displayImage(data.getPartlogo(), imageView);
        // parttime is shown as given, without the millisecond parsing SubjectViewHolder applies to
        // its time field.
        timeView.setText(data.getParttime());
        titleView.setText(data.getPartname());
    }
}
