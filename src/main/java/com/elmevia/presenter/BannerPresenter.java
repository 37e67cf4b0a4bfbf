/*
 * Loads banners through BaseListPresenter's flow. load marks the request as running and hands the
 * base ListSubscriber the holder or layout of the call, and that subscriber routes the result and
 * clears the flag.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.callback.PagedView;
import com.elmevia.data.entity.BannerEntity;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.BannerUseCase;
import com.elmevia.request.BaseTask;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class BannerPresenter extends BaseListPresenter<DataEntity<BannerEntity>> {

    public BannerPresenter(PagedView view, Context context) {
        super(view, context);
    }

    @Override
    protected void load(LoadMoreHolder loadMoreHolder, PtrFrameLayout refreshLayout) {
        // super.load returns silently while a request runs, so the check is made here.
        if (isLoading()) return;
        super.load(loadMoreHolder, refreshLayout);
        // create() gets no offset here, so load-more requests are built the same way as refreshes.
        useCase.execute(new ListSubscriber(loadMoreHolder,refreshLayout), BannerUseCase.BannerRequest.create());
    }

    @Override
    protected BaseTask createUseCase() {
        return new BannerUseCase();
    }

}
