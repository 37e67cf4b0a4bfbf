/*
 * Binds a PartEntity into a subject row. The picture loads through ImageLoader, the title is the
 * name, and the utime string is parsed as epoch milliseconds and formatted by DateUtils.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.util.DateUtils;
import com.elmevia.util.ImageLoader;

import java.util.Date;

public class SubjectViewHolder extends BaseHolder<PartEntity> {
    private ImageView imageView;
    private TextView timeView;
    private TextView titleView;

    public SubjectViewHolder(View itemView) {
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
        ImageLoader.getInstance().displayImage(data.getPicpath(), imageView);
        // utime must be a decimal long string; otherwise parseLong throws NumberFormatException
        // during binding.
        timeView.setText(DateUtils.format(new Date(Long.parseLong(data.getUtime()))));
        titleView.setText(data.getName());
    }
}
