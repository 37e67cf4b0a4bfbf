/*
 * Lists search keywords. Each row holder is given this list as its delete listener. When a row
 * reports a delete, the list forwards the index and keyword to the single registered
 * OnHistoryOperateListener. If no listener is set, delete taps are dropped.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevia.R;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.HistorySearchItemHolder;

/**
 * 搜索历史列表
 */
public class HistorySearchListView extends BaseListView<String> implements HistorySearchItemHolder.OnHistoryDeleteListener {

    private OnHistoryOperateListener listener;

    public HistorySearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistorySearchListView(Context context) {
        super(context);
    }

    public void setOnHistoryOperateListener(OnHistoryOperateListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseHolder<String> getItemViewHolder() {
        return new HistorySearchItemHolder(inflate(getContext(), R.layout.holder_history_search_item_view, null), this);
    }

    @Override
    public void onHistoryDelete(int index, String keyword) {
        // Only one listener is held, and setting another replaces it.
        if (listener != null) {
            listener.onHistoryOperate(index, keyword);
        }
    }

    /**
     * 历史记录操作回调：index为-1且keyword为null表示清空全部，否则删除该条
     */
    public interface OnHistoryOperateListener {
        void onHistoryOperate(int index, String keyword);
    }
}
