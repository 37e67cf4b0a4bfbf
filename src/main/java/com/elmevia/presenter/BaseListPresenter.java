/*
 * Generic list presenter. Subclasses supply the task and, in load, execute it with a
 * ListSubscriber that carries the holder or layout of that call. The base load only guards against
 * overlap and resets loadedCount for a layout refresh. The subscriber clears loading on every
 * outcome, then appends for a holder, replaces and closes the indicator for a layout, or shows a
 * first page. Each result's count feeds loadMore's end check.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.callback.PagedView;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.BaseTask;
import com.elmevia.ui.widget.PageContainer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import io.reactivex.observers.DisposableObserver;

/**
 * 1. 数据加载状态 refresh, loadmore status
 * 2. 视图状态 空页面｜错误页面｜successfully
 * 3. 回调处理，转发给View，在View中展示。
 */
public abstract class BaseListPresenter<T extends DataEntity<?>> implements Presenter {

    protected PagedView view;
    protected Context context;
    protected BaseTask useCase;
    /**
     * Set by a first load or refresh and appended to by load-more, so a load-more needs a prior
     * successful load.
     */
    protected List<?> items;
    protected boolean loading;
    protected int lastCount;
    protected int loadedCount;

    public BaseListPresenter(PagedView view, Context context){
        this.view = view;
        this.context = context;
        useCase = createUseCase();
    }

    @Override
    public void start() {
        refresh();
    }

    public void refresh(){
        load(null,null);
    }

    public void refreshWithLayout(PtrFrameLayout refreshLayout){
        load(null,refreshLayout);
    }

    /**
     * A page with fewer than 20 items is taken as the last one; STATE_END on the holder marks the
     * end of the list.
     */
    public void loadMore(LoadMoreHolder holder){
        if (20 > lastCount){
            holder.bindData(LoadMoreHolder.STATE_END);
            return;
        }
        load(holder,null);
    }

    /**
     * Returning here does not stop the caller, so subclasses check isLoading before calling this
     * and executing their task.
     */
    protected void load(LoadMoreHolder loadMoreHolder, PtrFrameLayout refreshLayout){
        if (loading) return;
        // Only refreshWithLayout resets the running total; refresh() passes two nulls and keeps
        // it.
        if (refreshLayout != null) loadedCount = 0;

        loading = true;
    }

    class ListSubscriber extends DisposableObserver<T> {

        LoadMoreHolder loadMoreHolder;
        PtrFrameLayout refreshLayout;

        public ListSubscriber(LoadMoreHolder loadMoreHolder, PtrFrameLayout refreshLayout) {
            this.loadMoreHolder = loadMoreHolder;
            this.refreshLayout = refreshLayout;
        }

        @Override
        public void onNext(T result) {
            handleResult(result);
        }

        /**
         * Exactly one of holder and layout is set by loadMore or refreshWithLayout; refresh() sets
         * neither, which selects showItems.
         */
        public void handleResult(T result){
            loading = false;
            lastCount = result.getList_count();
            loadedCount += lastCount;

            if (loadMoreHolder!=null){
                appendItems(result, loadMoreHolder);
            }else if (refreshLayout!=null){
                showRefreshed(result, refreshLayout);
            }else{
                showItems(result);
            }
        }

        @Override
        public void onError(Throwable e) {
            loading = false;
            if (loadMoreHolder!=null){
                showLoadMoreError(loadMoreHolder, e.getMessage());
            }else if (refreshLayout!=null){
                showRefreshError(e.getMessage(),refreshLayout);
            }else{
                showError(e.getMessage());
            }
        }

        @Override
        public void onComplete() {
            loading = false;
        }
    }

    private void showItems(T result){
        items = result.getList();
        // A null list sets the error page without calling onError; an empty list sets the empty
        // page and still passes the list on.
        if (items == null) {
            view.setPageListener(PageContainer.PageState.ERROR);
        } else if (items.size()==0){
            view.setPageListener(PageContainer.PageState.EMPTY);
            view.onSuccess(items);
        } else {
            view.setPageListener(PageContainer.PageState.SUCCESS);
            view.onSuccess(items);
        }
    }

    private void showRefreshed(T result, PtrFrameLayout layout){
        List<?> refreshedItems = result.getList();
        // A null or empty refresh goes through showError with a fixed message, and the earlier
        // items are kept.
        if (refreshedItems == null){
            showError("数据获取失败");
        }else if (refreshedItems.size()==0){
            showError("数据获取为空");
        }else{
            items = refreshedItems;
            view.showPage(items);
        }
        // isRefreshing() and refreshComplete() on the refresh layout are checked and called after
        // both outcomes so the refresh indicator is closed either way.
        if (layout!=null&&layout.isRefreshing()) {
            layout.refreshComplete();
        }
    }

    private void appendItems(T result, LoadMoreHolder holder){
        List nextItems = result.getList();
        // An empty next page marks the end on the holder and leaves the view unchanged.
        if (nextItems!=null && nextItems.size()>0) {
            items.addAll(nextItems);
            view.showMore(items);
        }else{
            holder.bindData(LoadMoreHolder.STATE_END);
        }
    }

    private void showError(String error){
        view.setPageListener(PageContainer.PageState.ERROR);
        view.onError(error);
    }

    private void showRefreshError(String error, PtrFrameLayout refreshLayout){
        view.showError(error);
        if (refreshLayout!=null&&refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    private void showLoadMoreError(LoadMoreHolder loadMoreHolder, String error){
        // STATE_ERROR on the holder is set on failure, unlike STATE_END for the end of the list.
        loadMoreHolder.bindData(LoadMoreHolder.STATE_ERROR);
        view.showMoreError(error);
    }

    @Override
    public void unsubscribe() {
        useCase.cancel();
    }

    public boolean isLoading(){
        return loading;
    }

    abstract protected BaseTask createUseCase();
}
