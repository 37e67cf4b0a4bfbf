/*
 * Fetches the ring lists of a detail page through one RingPageTask and hands them to HomeView; the
 * constellation content is fetched separately and is not paged. The first page and a refresh both
 * ask for offset 0 and set loadedCount and noMore from the answer. Loading more asks from
 * loadedCount and adds to it, so all three paths share that paging state. The loadingMore flag
 * stops a second page request from starting while one is running, and each path reports its result
 * or error through its own view methods.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.bean.RxBus;
import com.elmevia.callback.HomeView;
import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.error.DefaultErrorInfo;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.ConstellationContentTask;
import com.elmevia.request.RingPageTask;
import com.elmevia.ui.activity.DetailActivity;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import io.reactivex.observers.DisposableObserver;

/**
 * Loads the ring list of one detail page (constellation, rank, subject or classify) in pages of 20:
 * the first page, a pull-to-refresh that reloads it, and the pages after it.
 */
public class DetailPresenter {

    private static final int PAGE_SIZE = 20;

    /**
     * Receives every list, page state and error message this presenter produces.
     */
    private HomeView view;
    /**
     * One task serves the first page, refreshes and later pages alike.
     */
    private RingPageTask ringPageTask = new RingPageTask();
    private ConstellationContentTask constellationTask = new ConstellationContentTask();
    // offset of the next page, and whether a page shorter than PAGE_SIZE has ended the list
    private int loadedCount;
    /**
     * True from the moment a later page is asked for until its answer or error arrives.
     */
    private boolean loadingMore;
    private boolean noMore;

    public DetailPresenter(Context context, HomeView view) {
        this.view = view;
    }

    /**
     * Resets the paging; loads nothing.
     */
    public void start() {
        // The fields already start at these values, so this matters only when the presenter is
        // reused for another list.
        loadedCount = 0;
        loadingMore = false;
        noMore = false;
    }

    public void loadRingList(String constellationName) {
        // The constellation content is a single answer with no paging, so none of the paging
        // fields change here.
        constellationTask.execute(new DisposableObserver<ConstellationContentDataEntity>() {
            @Override
            public void onNext(ConstellationContentDataEntity entity) {
                view.setPageListener(PageContainer.PageState.SUCCESS);
                view.showConstellation(entity);
            }

            @Override
            public void onError(Throwable e) {
                view.setPageListener(PageContainer.PageState.ERROR);
                // DefaultErrorInfo takes an Exception, so the Throwable is cast before its message
                // is read.
                view.showTopError(new DefaultErrorInfo((Exception) e).getMessage());
            }

            @Override
            public void onComplete() {
            }
        }, constellationName);
    }

    public void loadRankData(String pid) {
        // Rank and subject pages differ only in the page type passed, which later picks the view
        // method.
        loadFirstPage(pid, DetailActivity.TYPE_RANK);
    }

    public void loadSubjectList(String pid) {
        loadFirstPage(pid, DetailActivity.TYPE_SUBJECT);
    }

    /**
     * Categories and singer tags are both parts: either lists the rings of the part.
     */
    public void loadClassifyList(PartEntity part, int pageType) {
        loadFirstPage(part.getPid(), pageType);
    }

    private void loadFirstPage(String pid, final int pageType) {
        ringPageTask.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                // Example: a first page of 12 rings sets loadedCount to 12 and noMore to true, so
                // a later load-more shows the end at once without a request; 20 rings leave noMore
                // false, and the next page starts at offset 20.
                loadedCount = entity.getList_count();
                noMore = loadedCount < PAGE_SIZE;
                // The content view is made when the page turns SUCCESS, so this comes first.
                view.setPageListener(PageContainer.PageState.SUCCESS);
                // Rank pages go to showRingList, subject pages to showMoreRingList, and every
                // other type, such as a classify page, to showRankList.
                if (pageType == DetailActivity.TYPE_RANK) {
                    view.showRingList(entity);
                } else if (pageType == DetailActivity.TYPE_SUBJECT) {
                    view.showMoreRingList(entity);
                    // The page takes its like state, share data and title from this post.
                    RxBus.getInstance().post(entity);
                } else {
                    view.showRankList(entity);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error page state is set in every case; the page type only picks which view
                // method gets the message.
                String message = new DefaultErrorInfo((Exception) e).getMessage();
                view.setPageListener(PageContainer.PageState.ERROR);
                if (pageType == DetailActivity.TYPE_RANK) {
                    view.showRankError(message);
                } else if (pageType == DetailActivity.TYPE_SUBJECT) {
                    view.showHotError(message);
                } else {
                    view.showVipError(message);
                }
            }

            @Override
            public void onComplete() {
            }
        }, RingPageTask.RingPageParams.create(pid, 0, PAGE_SIZE));
    }

    public void refreshRankList(String pid, PtrFrameLayout frame) {
        refresh(pid, frame);
    }

    public void refreshClassifyList(PartEntity part, PtrFrameLayout frame, int pageType) {
        refresh(part.getPid(), frame);
    }

    /**
     * Reloads offset 0, replaces the list through showNewList and resets loadedCount and noMore as
     * the first page does, but leaves the page state alone and reports errors as a toast.
     */
    private void refresh(String pid, final PtrFrameLayout frame) {
        ringPageTask.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                loadedCount = entity.getList_count();
                noMore = loadedCount < PAGE_SIZE;
                view.showNewList(entity);
                complete();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showToast(new DefaultErrorInfo((Exception) e).getMessage());
                complete();
            }

            @Override
            public void onComplete() {
            }

            private void complete() {
                // refreshComplete is called only while the frame is still refreshing, after either
                // a result or an error.
                if (frame.isRefreshing()) {
                    frame.refreshComplete();
                }
            }
        }, RingPageTask.RingPageParams.create(pid, 0, PAGE_SIZE));
    }

    public void loadMoreSubject(String pid, LoadMoreHolder holder) {
        loadMore(pid, holder);
    }

    public void loadMoreRank(String pid, LoadMoreHolder holder) {
        loadMore(pid, holder);
    }

    public void loadMoreClassify(PartEntity part, LoadMoreHolder holder, int pageType) {
        loadMore(part.getPid(), holder);
    }

    /**
     * The holder calls back once more when it is set loading again, so a page already asked for
     * is not asked for twice.
     */
    private void loadMore(String pid, final LoadMoreHolder holder) {
        // When the last page already came in short, the holder shows the end and no request is
        // made.
        if (noMore) {
            holder.bindData(LoadMoreHolder.STATE_END);
            return;
        }
        // A second call while a page is loading returns without touching the holder.
        if (loadingMore) {
            return;
        }
        // Set before the request starts, so a call arriving before the answer is dropped.
        loadingMore = true;
        ringPageTask.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                loadingMore = false;
                // The offset moves by the size of this page: 20 loaded plus a page of 7 gives 27,
                // and since 7 is below PAGE_SIZE the list ends and the holder shows the end.
                loadedCount += entity.getList_count();
                noMore = entity.getList_count() < PAGE_SIZE;
                view.showRings(entity.getList());
                if (noMore) {
                    holder.bindData(LoadMoreHolder.STATE_END);
                }
            }

            @Override
            public void onError(Throwable e) {
                // loadedCount is left unchanged on error, so clearing the flag lets the holder's
                // retry ask for the same offset again.
                loadingMore = false;
                holder.bindData(LoadMoreHolder.STATE_ERROR);
            }

            @Override
            public void onComplete() {
            }
        }, RingPageTask.RingPageParams.create(pid, loadedCount, PAGE_SIZE));
    }
}
