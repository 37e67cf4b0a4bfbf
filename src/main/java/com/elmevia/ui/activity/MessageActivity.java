/*
 * MessagePresenterImpl, created and started in initViews, does the loading and paging and calls
 * back into this activity through the PagedView methods. createContentView adds the LoadMoreHolder
 * footer and enables pull-to-refresh; refresh, footer retries and scroll positions are passed on
 * to the presenter. showMore does not touch the list itself. It only asks the current adapter to
 * redraw, so new rows appear only once the list that adapter was built with has grown.
 */
package com.elmevia.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elmevia.R;
import com.elmevia.adapter.MessageAdapter;
import com.elmevia.callback.PagedView;
import com.elmevia.data.entity.MsgEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.presenter.BaseListPresenter;
import com.elmevia.presenter.MessagePresenterImpl;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Message list: pull down to reload, scroll to the footer for older messages. onSuccess, showPage
 * and showMore render; the error callbacks leave the screen unchanged.
 */
public class MessageActivity extends BaseLoadDataActivity implements PagedView<List<MsgEntity>>, LoadMoreHolder.OnLoadMoreRetryListener, AbsListView.OnScrollListener {
    private BaseListPresenter presenter;
    private ListView listView;
    private LoadMoreHolder loadMoreHolder;

    @Override
    protected void onRetry() {
        setPageListener(PageContainer.PageState.LOADING);
        // Shows LOADING, then asks the presenter for the first page again.
        presenter.refresh();
    }

    @Override
    protected void initViews() {
        presenter = new MessagePresenterImpl(this, this);
        presenter.start();
        leftIcon.setImageResource(R.drawable.btn_back);
        leftIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.message);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_msg_list, null);
        listView = findChildView(rootView, R.id.lv_msg);
        loadMoreHolder = new LoadMoreHolder(View.inflate(this, R.layout.holder_load_more_view, null), this);
        // The footer is added with no data and as non-selectable, so tapping it does not count as
        // a list item click.
        listView.addFooterView(loadMoreHolder.getItemView(), null, false);
        listView.setOnScrollListener(this);
        enablePullRefresh(findChildView(rootView, R.id.ptr_frame));
        return rootView;
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
        // The frame is handed to the presenter so the refresh runs against this layout.
        presenter.refreshWithLayout(frame);
    }


    @Override
    public void onLoadMoreRetry(LoadMoreHolder holder) {
        presenter.loadMore(holder);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the presenter's loading flag so the holder can tell whether a load is already in
        // flight before starting another.
        loadMoreHolder.loadWhenInSight(firstVisibleItem, visibleItemCount, totalItemCount, presenter.isLoading());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showPage(List<MsgEntity> msgEntityList) {
        // Each full page gets a new adapter built on the list that was passed in.
        listView.setAdapter(new MessageAdapter(msgEntityList, MessageActivity.this));
        loadMoreHolder.bindData(null);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void showMore(List<MsgEntity> msgEntities) {
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    @Override
    public void showMoreError(String error) {

    }

    @Override
    public void onSuccess(List<MsgEntity> msgEntities) {
        Logger.e("MessageActivity===>" + (msgEntities == null ? 0 : msgEntities.size()));
        if (msgEntities != null) {
            if (msgEntities.size() != 0) {
                MessageAdapter msgAdapter = new MessageAdapter(msgEntities, MessageActivity.this);
                listView.setAdapter(msgAdapter);
            }
        }
    }

}
