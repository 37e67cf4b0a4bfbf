/*
 * Loads activities for one category in pages of 20, with the offset moved on by each result's
 * count. The first load shows the list and sets the page state. A refresh with a layout replaces
 * the list and closes the refresh indicator, and a load-more appends to it. loadIfIdle blocks
 * overlapping requests through the loading flag, which BaseSubscriber clears on completion or
 * error.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.callback.ActivityListView;
import com.elmevia.data.entity.ActivityEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.error.DefaultErrorInfo;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.ActivityListTask;
import com.elmevia.ui.widget.PageContainer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class ActivityListPresenter extends BasePresenter {

    private ActivityListView view;
    private List<ActivityEntity> activities;
    private int categoryId = 0;
    /**
     * The start position sent with the next request; only refreshWithLayout resets it to 0.
     */
    int offset;
    int lastCount;
    /**
     * The load-more holder persists; the refresh layout is set for the one refresh only, and wins
     * over the holder in result handling.
     */
    PtrFrameLayout refreshLayout;
    LoadMoreHolder loadMoreHolder;

    public ActivityListPresenter(Context context, ActivityListView view, int categoryId) {
        super(context, new ActivityListTask());
        this.context = context;
        this.view = view;
        this.categoryId = categoryId;
    }

    public void refreshWithLayout(PtrFrameLayout refreshLayout){
        offset = 0;
        this.refreshLayout = refreshLayout;
        loadIfIdle();
    }

    public void loadMore(LoadMoreHolder holder){
        this.loadMoreHolder = holder;
        // A page shorter than 20 is taken as the last. lastCount is 0 until a result arrives, so
        // calling loadMore before any load shows the end at once.
        if (20 > lastCount){
            loadMoreHolder.bindData(LoadMoreHolder.STATE_END);
            return;
        }
        loadIfIdle();
    }

    @Override
    protected void loadData(){
        super.loadData();

        useCase.execute(new BaseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((DataEntity<ActivityEntity>) o);
            }

            public void handleResult(DataEntity<ActivityEntity> result){
                // Example: pages of 20, 20 and then 7 move offset 0 → 20 → 40 → 47, and the 7
                // makes the next loadMore end the list.
                lastCount = result.getList_count();
                offset += lastCount;

                if (refreshLayout!=null){
                    refreshActivities(result, refreshLayout);
                    refreshLayout = null;
                }else if (loadMoreHolder!=null){
                    appendActivities(result, loadMoreHolder);
                }else{
                    showActivities(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (refreshLayout!=null){
                    showRefreshError(new DefaultErrorInfo((Exception) e).getMessage(), refreshLayout);
                    refreshLayout = null;
                }else if (loadMoreHolder!=null){
                    showLoadMoreError(new DefaultErrorInfo((Exception) e).getMessage(), loadMoreHolder);
                }else{
                    showError(new DefaultErrorInfo((Exception) e).getMessage());
                }
            }
        },ActivityListTask.ActivityParams.create(categoryId, offset, 20));
    }

    private void showActivities(DataEntity<ActivityEntity> result){
        activities = result.getList();
        view.setPageListener(PageContainer.PageState.SUCCESS);
        view.onLoadSuccess(activities);
    }

    private void showError(String error){
        view.setPageListener(PageContainer.PageState.ERROR);
        view.onError(error);
    }

    private void appendActivities(DataEntity<ActivityEntity> result, LoadMoreHolder holder){
        List<ActivityEntity> nextActivities = result.getList();
        if (nextActivities!=null && nextActivities.size()>0) {
            activities.addAll(nextActivities);
        }
        view.onRefreshSuccess(activities);
    }

    private void showLoadMoreError(String error, LoadMoreHolder holder){
        view.onRefreshError(error);
        holder.bindData(LoadMoreHolder.STATE_ERROR);
    }

    private void refreshActivities(DataEntity<ActivityEntity> result, PtrFrameLayout layout){
        List<ActivityEntity> refreshedActivities = result.getList();
        // A null or empty refresh keeps the previous list, but the view is still told the load
        // succeeded.
        if (refreshedActivities!=null && refreshedActivities.size()>0){
            activities = refreshedActivities;
        }
        view.onLoadSuccess(activities);

        if (layout!=null && layout.isRefreshing()) {
            layout.refreshComplete();
        }
    }

    private void showRefreshError(String error, PtrFrameLayout layout){
        view.onLoadError(error);
        if (layout!=null && layout.isRefreshing()) {
            layout.refreshComplete();
        }
    }
}
