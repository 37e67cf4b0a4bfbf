/*
 * Shows a paged list of rings for the "pid" argument inside a PageContainer, which switches
 * between loading, empty, error and success states around a DetailRingListView. The first page is
 * requested when the view is created and again on the container's retry. Later pages come from the
 * list's load-more callback, with loadedCount as the offset. Both kinds of request go through the
 * one RingPageTask, which is cancelled in onDestroyView.
 */
package com.elmevia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.R;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.RingListDataEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.RingPageTask;
import com.elmevia.ui.view.listview.DetailRingListView;
import com.elmevia.ui.widget.PageContainer;

import java.util.List;

import io.reactivex.observers.DisposableObserver;

/**
 * 最新铃声: the rings of the ring type's part (argument "pid"), 20 at a time, more at the end of
 * the list.
 */
public class HotRingFragment extends Fragment implements LoadMoreHolder.OnLoadMoreRetryListener {
    /**
     * Rows asked for per request; while every page comes back full, the offsets run 0, 20, 40 and
     * so on.
     */
    private static final int PAGE_SIZE = 20;

    private String pid;
    private PageContainer pageContainer;
    private DetailRingListView ringListView;
    private RingPageTask task = new RingPageTask();
    /**
     * Offset of the next load-more request: set by the first page and raised by each appended
     * page, so a first page of 20 and then one of 15 make it 35.
     */
    private int loadedCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments, or this call fails on a null Bundle.
        pid = getArguments().getString("pid");
        pageContainer = new PageContainer(getContext()) {
            @Override
            protected View createContentView() {
                // ringListView is assigned only here, when the container builds its content; the
                // load callbacks below write to it.
                ringListView = (DetailRingListView) View.inflate(getContext(), R.layout.frag_hot_ring, null);
                ringListView.setOnLoadMoreDataListener(HotRingFragment.this);
                return ringListView;
            }

            @Override
            protected void onRetry() {
                load();
            }
        };
        load();
        return pageContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the request still in flight with the view that would have shown it.
        task.cancel();
    }

    private void load() {
        pageContainer.setState(PageContainer.PageState.LOADING);
        task.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                List<RingEntity> rings = entity.getList();
                // A null or empty first page shows the EMPTY state and leaves loadedCount as it
                // was.
                if (rings == null || rings.isEmpty()) {
                    pageContainer.setState(PageContainer.PageState.EMPTY);
                    return;
                }
                pageContainer.setState(PageContainer.PageState.SUCCESS);
                // Assigned rather than added, so a retry of the first page starts the offset over
                // from its own size.
                loadedCount = rings.size();
                ringListView.setData(rings);
            }

            @Override
            public void onError(Throwable e) {
                pageContainer.setState(PageContainer.PageState.ERROR);
            }

            @Override
            public void onComplete() {
            }
        }, RingPageTask.RingPageParams.create(pid, 0, PAGE_SIZE));
    }

    @Override
    public void onLoadMoreRetry(final LoadMoreHolder loadMoreHolder) {
        task.execute(new DisposableObserver<RingListDataEntity>() {
            @Override
            public void onNext(RingListDataEntity entity) {
                List<RingEntity> rings = entity.getList();
                // An empty or null page marks the end of the list, and the offset stays where it
                // was.
                if (rings == null || rings.isEmpty()) {
                    loadMoreHolder.bindData(LoadMoreHolder.STATE_END);
                    return;
                }
                loadedCount += rings.size();
                ringListView.appendRings(rings);
            }

            @Override
            public void onError(Throwable e) {
                // loadedCount is unchanged on error, so a further request asks for the same offset
                // again.
                loadMoreHolder.bindData(LoadMoreHolder.STATE_ERROR);
            }

            @Override
            public void onComplete() {
            }
        }, RingPageTask.RingPageParams.create(pid, loadedCount, PAGE_SIZE));
    }
}
