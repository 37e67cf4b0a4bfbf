/*
 * Lists liked parts in a ListView, where each row shows the part's logo, name and a formatted
 * time. Row views are looked up once and cached in a SubjectViewHolder stored as the row's tag.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.util.DateUtils;
import com.elmevia.util.ImageLoader;

import java.util.Date;
import java.util.List;

public class SubjectAdapter extends BaseAdapter{
    private List<LikedPartEntity> subjects;
    private Context context;


    public SubjectAdapter(List<LikedPartEntity> subjects,Context context) {
        this.subjects = subjects;
        this.context=context;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SubjectViewHolder viewHolder=null;
        if (view == null) {
            viewHolder = new SubjectViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.subject_holder_view, null);
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_subject_img);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_subject_time_text);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_subject_title_text);
            // The tag lets later getView calls skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) view.getTag();
        }

        // getRul_time must hold a decimal millisecond count as text, such as "0"; Long.parseLong
        // throws NumberFormatException on null, empty or non-numeric values.
        viewHolder.time.setText(DateUtils.format(new Date(Long.parseLong(subjects.get(i).getRul_time()))));
        viewHolder.title.setText(subjects.get(i).getPartname());
        // 加载图片
        ImageLoader.getInstance().displayImage(subjects.get(i).getPartlogo(), viewHolder.image);

        return view;
    }

    public class SubjectViewHolder{
        private ImageView image;
        private TextView time;
        private TextView title;
    }
}
