/*
 * Builds a PageContainer whose content is a list of activities with a load-more footer inside a
 * pull-to-refresh frame, and leaves all loading to ActivityListPresenter, which answers through
 * the ActivityListView methods. The first load and retry go through presenter.start, pull-down
 * through refreshWithLayout, and the footer coming into sight or its retry through loadMore.
 * pageName, chosen from the type argument, labels the item click events.
 */
package com.elmevia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elmevia.R;
import com.elmevia.callback.ActivityListView;
import com.elmevia.data.entity.ActivityEntity;
import com.elmevia.holder.ActivityItemHolder;
import com.elmevia.holder.BaseHolder;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.manager.EventReporter;
import com.elmevia.presenter.ActivityListPresenter;
import com.elmevia.ui.view.listview.BaseListView;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ToastUtil;

import java.util.List;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The activities of one kind (argument "type": 1 真有钱, 2 真好玩): pull down to reload, scroll to
 * the end for more.
 */
public class ActivityChildFragment extends Fragment implements ActivityListView, LoadMoreHolder.OnLoadMoreRetryListener, PtrHandler, AbsListView.OnScrollListener {

    private ActivityListPresenter presenter;
    private PageContainer pageContainer;
    private BaseListView<ActivityEntity> listView;
    private LoadMoreHolder loadMoreHolder;
    /**
     * Type 1 gives "惊喜-真有钱"; any other type gives "惊喜-真好玩".
     */
    private String pageName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Bundle.getInt answers 0 for a missing "type", which takes the second page name.
        int type = getArguments().getInt("type");
        pageName = type == 1 ? "惊喜-真有钱" : "惊喜-真好玩";
        // Made before the container, since both onRetry and the start below call it.
        presenter = new ActivityListPresenter(getContext(), this, type);
        pageContainer = new PageContainer(getContext()) {
            @Override
            protected View createContentView() {
                View view = View.inflate(getContext(), R.layout.frag_activity_child, null);
                listView = new BaseListView<ActivityEntity>(getContext()) {
                    @Override
                    protected BaseHolder<ActivityEntity> getItemViewHolder() {
                        return new ActivityItemHolder(inflate(getContext(), R.layout.holder_activity_item_view, null));
                    }

                    @Override
                    protected void onItemClick(View view, int position, List<ActivityEntity> list) {
                        // This only reports the click with the item's name.
                        EventReporter.getInstance().reportEventWithDetails("click_activity_item", pageName, list.get(position).getName());
                    }
                };
                loadMoreHolder = new LoadMoreHolder(View.inflate(getContext(), R.layout.holder_load_more_view, null), ActivityChildFragment.this);
                // The footer is added as not selectable, so it takes no item clicks.
                listView.addFooterView(loadMoreHolder.getItemView(), null, false);
                listView.setOnScrollListener(ActivityChildFragment.this);
                ((ViewGroup) view.findViewById(R.id.fl_list)).addView(listView);
                PtrFrameLayout ptrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_frame);
                PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
                ptrFrame.setHeaderView(header);
                ptrFrame.addPtrUIHandler(header);
                // Sideways swipes, such as paging between the activity kinds, do not start a pull.
                ptrFrame.disableWhenHorizontalMove(true);
                ptrFrame.setPtrHandler(ActivityChildFragment.this);
                return view;
            }

            @Override
            protected void onRetry() {
                // Shows the loading state before the retry so the error view is replaced at once.
                setState(PageState.LOADING);
                presenter.start();
            }
        };
        // The first load starts as soon as the view is made.
        presenter.start();
        return pageContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's requests with the fragment.
        presenter.unsubscribe();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull is allowed only while the list itself is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refreshWithLayout(frame);
    }

    @Override
    public void onLoadMoreRetry(LoadMoreHolder holder) {
        presenter.loadMore(holder);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll hands the holder the visible range and whether a load is already running,
        // so it can ask for more when the footer comes into view.
        loadMoreHolder.loadWhenInSight(firstVisibleItem, visibleItemCount, totalItemCount, presenter.isLoading());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setPageListener(PageContainer.PageState state) {
        pageContainer.setState(state);
    }

    @Override
    public void onLoadSuccess(List<ActivityEntity> activityPage) {
        listView.setData(activityPage);
        // Only a full load rebinds the footer; a refresh sets the list and leaves it alone.
        loadMoreHolder.bindData(null);
    }

    @Override
    public void onRefreshSuccess(List<ActivityEntity> activityPage) {
        listView.setData(activityPage);
    }

    @Override
    public void onLoadError(String errorTips) {
        ToastUtil.showToast(errorTips);
    }

    @Override
    public void onRefreshError(String errorTips) {
        ToastUtil.showToast(errorTips);
    }

    /**
     * Results arrive through the load and refresh methods above; the generic callbacks do nothing.
     */
    @Override
    public void onSuccess(List<ActivityEntity> data) {
    }

    @Override
    public void onError(String errorTips) {
    }
}
