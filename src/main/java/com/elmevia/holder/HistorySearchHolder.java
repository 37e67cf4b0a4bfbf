/*
 * Shows the search history list with a clear-all button. One listener receives row operations
 * through the list view and a clear request from the button, sent as index -1 with a null keyword.
 */
package com.elmevia.holder;

import android.view.View;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.ui.view.listview.HistorySearchListView;
import com.elmevia.ui.view.listview.HistorySearchListView.OnHistoryOperateListener;

import java.util.List;

/**
 * 历史记录
 *
 */
public class HistorySearchHolder extends BaseHolder<List<String>>{

    private TextView deleteView;
    private HistorySearchListView historyList;
    private OnHistoryOperateListener listener;

    public HistorySearchHolder(View itemView, OnHistoryOperateListener listener) {
        super(itemView);
        this.listener = listener;
        // historyList is already set here because BaseHolder's constructor ran initViews before
        // this body.
        historyList.setOnHistoryOperateListener(listener);
    }

    @Override
    protected void initViews() {
        deleteView = findView(R.id.tv_delete_history);
        historyList = findView(R.id.lv_history_list);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at click time, after the constructor assigned it; during
                // initViews it was still null.
                listener.onHistoryOperate(-1, null);
            }
        });

    }

    @Override
    protected void onDataBound() {
        historyList.setData(data);
    }
}
