/*
 * List of topic entries (PartEntity). A tap opens DetailActivity for the tapped entry and then
 * reports a click event with the entry's name. Each row is a SubjectViewHolder built from a
 * freshly inflated subject_holder_view, and that inflated view has no parent attached.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.elmevia.R;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.SubjectViewHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.ui.activity.DetailActivity;

import java.util.List;

/**
 * 专题列表
 */
public class SubjectListView extends BaseListView<PartEntity> {

    public SubjectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectListView(Context context) {
        super(context);
    }


    @Override
    protected void onItemClick(View parent, int position, List<PartEntity> ts) {
        // The detail screen is opened with the tapped item as "data", TYPE_SUBJECT and its editor;
        // position must be a valid index into ts.
        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("data", ts.get(position));
        intent.putExtra("type", DetailActivity.TYPE_SUBJECT);
        intent.putExtra("editer",ts.get(position).getEditer());
        getContext().startActivity(intent);
        // The event is sent after startActivity returns, under a fixed page label, so the same
        // label is used whichever screen hosts this list.
        EventReporter.getInstance().reportEventWithDetails("click_subject_item", "铃声库-专题页", ts.get(position).getName());
    }

    @Override
    protected BaseHolder<PartEntity> getItemViewHolder() {
        // Each call inflates a new row view, with no parent, for the holder to wrap.
        return new SubjectViewHolder(inflate(getContext(), R.layout.subject_holder_view, null));
    }
}
