/*
 * Shows the rings of one part, given by the argument pid, inside a PageContainer that switches
 * between loading, error and content states. DetailPresenter does the fetching and reports back
 * through the HomeView methods: setPageListener sets the container state, showRingList and
 * showNewList replace the list, and showRings appends to it. The first load, a pull to refresh and
 * a load-more retry each pass pid to a different presenter call, and only the first load changes
 * the container state from here. The remaining HomeView methods have empty bodies.
 */
package com.elmevia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.R;
import com.elmevia.callback.HomeView;
import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.presenter.DetailPresenter;
import com.elmevia.ui.view.listview.DetailRingListView;
import com.elmevia.ui.widget.PageContainer;

import java.util.List;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The rings of one part (argument "pid"), 20 at a time: pull down to reload, scroll to the end for
 * more.
 */
public class RankRingFragment extends Fragment implements HomeView, LoadMoreHolder.OnLoadMoreRetryListener, PtrHandler {

    /**
     * Read from the arguments in onCreateView and passed to every presenter call.
     */
    private String pid;
    private PageContainer pageContainer;
    /**
     * Assigned inside createContentView, and used only by the list callbacks.
     */
    private DetailRingListView ringListView;
    private DetailPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pid = getArguments().getString("pid");
        presenter = new DetailPresenter(getContext(), this);
        pageContainer = new PageContainer(getContext()) {
            @Override
            protected View createContentView() {
                // The list sits inside a pull-to-refresh frame with the classic header, which
                // serves as both the header view and its UI handler.
                View view = View.inflate(getContext(), R.layout.frag_rank_ring, null);
                PtrFrameLayout ptrFrame = (PtrFrameLayout) view.findViewById(R.id.ptr_frame);
                ringListView = (DetailRingListView) view.findViewById(R.id.lv_ring_list);
                ringListView.setPageName("铃声库-推荐页");
                ringListView.setOnLoadMoreDataListener(RankRingFragment.this);
                PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
                ptrFrame.setHeaderView(header);
                ptrFrame.addPtrUIHandler(header);
                // Horizontal moves are not taken as a pull, so sideways swipes still reach their
                // own handlers.
                ptrFrame.disableWhenHorizontalMove(true);
                ptrFrame.setPtrHandler(RankRingFragment.this);
                return view;
            }

            @Override
            protected void onRetry() {
                // The container's retry (on its error page) repeats the whole first load, loading
                // state included.
                load();
            }
        };
        load();
        return pageContainer;
    }

    private void load() {
        // The loading state is shown before the presenter is started and asked for the part's
        // data.
        pageContainer.setState(PageContainer.PageState.LOADING);
        presenter.start();
        presenter.loadRankData(pid);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the list cannot scroll up any further, meaning it is
        // at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The frame goes to the presenter together with pid, unlike the first load, which does not
        // change the container state here.
        presenter.refreshRankList(pid, frame);
    }

    @Override
    public void onLoadMoreRetry(LoadMoreHolder loadMoreHolder) {
        // The holder of the list's load-more row goes to the presenter together with pid.
        presenter.loadMoreRank(pid, loadMoreHolder);
    }

    @Override
    public void setPageListener(PageContainer.PageState state) {
        // The presenter drives the container state through this method.
        pageContainer.setState(state);
    }

    @Override
    public void showRingList(RingListDataEntity ringListDataEntity) {
        // Replaces the list's contents, as showNewList does.
        ringListView.setData(ringListDataEntity.getList());
    }

    @Override
    public void showNewList(RingListDataEntity ringListDataEntity) {
        ringListView.setData(ringListDataEntity.getList());
    }

    @Override
    public void showRings(List<RingEntity> rings) {
        // Adds the next page to the end of the list instead of replacing it.
        ringListView.appendRings(rings);
    }

    // A failed first load shows the error page; the other sections of HomeView are not on this page.

    @Override
    public void showRankError(String errorTips) {
    }

    @Override
    public void showBannerError(String errorTips) {
    }

    @Override
    public void showRefreshedRingList(RingListDataEntity ringListDataEntity) {
    }

    @Override
    public void showRefreshedRings(List<RingEntity> rings) {
    }

    @Override
    public void showMoreRingList(RingListDataEntity ringListDataEntity) {
    }

    @Override
    public void showMoreRings(List<RingEntity> rings) {
    }

    @Override
    public void showDayRecommend(DayRecommendDataEntity dayRecommendDataEntity) {
    }

    @Override
    public void showConstellation(ConstellationContentDataEntity constellationContentDataEntity) {
    }

    @Override
    public void showRankList(RingListDataEntity ringListDataEntity) {
    }

    @Override
    public void showNewError(String errorTips) {
    }

    @Override
    public void showTopError(String errorTips) {
    }

    @Override
    public void showHotError(String errorTips) {
    }

    @Override
    public void showFreeError(String errorTips) {
    }

    @Override
    public void showVipError(String errorTips) {
    }

    @Override
    public void showSearchError(String errorTips) {
    }

    @Override
    public void showCategoryError(String errorTips) {
    }
}
