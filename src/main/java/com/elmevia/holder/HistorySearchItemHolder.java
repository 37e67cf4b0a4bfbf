/*
 * One row of the search history: it shows the keyword and, when the delete icon is tapped, passes
 * the row's current position and keyword to the listener given at construction.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;

/**
 * 每个历史记录
 *
 */
public class HistorySearchItemHolder extends BaseHolder<String>{

    private ImageView deleteIcon;
    private TextView textView;
    private TextView updateView;
    private OnHistoryDeleteListener listener;

    public HistorySearchItemHolder(View view, OnHistoryDeleteListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        deleteIcon = findView(R.id.iv_delete_history);
        textView = findView(R.id.tv_history_text);
        updateView = findView(R.id.tv_update_ring);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position and data are read at tap time, so they reflect the latest setData
                    // call on this reused holder.
                    listener.onHistoryDelete(position, data);
                }
            }
        });
    }

    @Override
    protected void onDataBound() {
        textView.setText(""+data);
    }

    /**
     * 历史记录删除点击事件回调
     */
    public interface OnHistoryDeleteListener {
        /**
         * index is the row position from setData and keyword is the string bound to that row.
         */
        void onHistoryDelete(int index, String keyword);
    }
}
