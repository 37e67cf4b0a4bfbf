/*
 * A ring list with a footer that switches to a loading state when the user scrolls to the end.
 * onScroll sets loadingMore and shows the footer as loading once the last row is visible. The flag
 * stays set until setData or appendRings delivers rings, so repeated scroll callbacks do not
 * trigger it again. appendRings grows the existing list in place. Until setOnLoadMoreDataListener
 * adds the footer, scrolling does nothing.
 */
package com.elmevia.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.elmevia.R;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.holder.LoadMoreHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页铃声列表，滑到底部时加载更多
 */
public class DetailRingListView extends RingListView implements AbsListView.OnScrollListener {

    private LoadMoreHolder loadMoreHolder;
    // 已请求下一页，新数据到来之前不再请求
    private boolean loadingMore;

    public DetailRingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailRingListView(Context context) {
        super(context);
    }

    @Override
    protected void initListView() {
        super.initListView();
        // The list is its own scroll listener. This is set here because the base constructor calls
        // initListView.
        setOnScrollListener(this);
    }

    @Override
    protected int getRingItemType() {
        return 0;
    }

    /**
     * 添加加载更多的底部视图，由LoadMoreHolder回调listener加载下一页
     */
    public void setOnLoadMoreDataListener(LoadMoreHolder.OnLoadMoreRetryListener listener) {
        loadMoreHolder = new LoadMoreHolder(inflate(getContext(), R.layout.holder_load_more_view, null), listener);
        // The footer is added as not selectable. Taps on it would be dropped anyway, because their
        // index is past the data size.
        addFooterView(loadMoreHolder.getItemView(), null, false);
    }

    @Override
    public void setData(List<RingEntity> list) {
        // A fresh first page re-enables load-more.
        loadingMore = false;
        super.setData(list);
    }

    public void appendRings(List<RingEntity> rings) {
        // A null or empty page returns without clearing loadingMore, so scrolling triggers no
        // further loads until setData is called.
        if (rings == null || rings.isEmpty()) {
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(rings);
        loadingMore = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后一行（底部视图）可见时加载下一页
        if (loadMoreHolder == null || loadingMore || dataList == null || dataList.isEmpty()) {
            return;
        }
        // totalItemCount includes the footer. Example: first 10, visible 6, total 16 (15 rings
        // plus the footer) gives 16 >= 16, so loading starts once the footer row shows.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            loadMoreHolder.bindData(LoadMoreHolder.STATE_LOADING);
        }
    }
}
