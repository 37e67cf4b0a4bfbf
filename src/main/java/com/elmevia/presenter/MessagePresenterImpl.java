package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.callback.PagedView;
import com.elmevia.data.entity.DataEntity;
import com.elmevia.data.entity.MsgEntity;
import com.elmevia.holder.LoadMoreHolder;
import com.elmevia.request.BaseTask;
import com.elmevia.request.MessageTask;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Loads the message list. The server pages it by time: a next page holds the messages older than
 * the last one shown.
 */
public class MessagePresenterImpl extends BaseListPresenter<DataEntity<MsgEntity>> {

    public MessagePresenterImpl(PagedView view, Context context) {
        super(view, context);
    }

    @Override
    protected void load(LoadMoreHolder loadMoreHolder, PtrFrameLayout refreshLayout) {
        // super.load returns silently while a request runs, so the check is made here.
        if (isLoading()) return;
        super.load(loadMoreHolder, refreshLayout);
        String before = "";
        if (loadMoreHolder != null && items != null && items.size() > 0) {
            before = ((MsgEntity) items.get(items.size() - 1)).getDatetime();
        }
        // get_message's type, objtype, datetime and objid in MessageParams' order; -1 takes any.
        useCase.execute(new ListSubscriber(loadMoreHolder, refreshLayout), MessageTask.MessageParams.create("-1", "-1", before, "-1"));
    }

    @Override
    protected BaseTask createUseCase() {
        return new MessageTask();
    }
}
