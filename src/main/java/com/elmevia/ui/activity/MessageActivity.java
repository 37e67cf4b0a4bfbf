package com.elmevia.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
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
 * Message list. Of the PagedView callbacks, only onSuccess renders anything; the rest leave
 * the screen unchanged.
 */
public class MessageActivity extends BaseLoadDataActivity implements PagedView<List<MsgEntity>>, LoadMoreHolder.OnLoadMoreRetryListener {
    private BaseListPresenter presenter;
    private ListView listView;

    @Override
    protected void onRetry() {
        setPageListener(PageContainer.PageState.LOADING);
        presenter.refresh();
    }

    @Override
    protected void initViews() {
        // The presenter is created here, and both onRetry and onRefreshBegin use it.
        presenter = new MessagePresenterImpl(this, this);
        presenter.start2();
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
        return rootView;
    }

    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refreshWithLayout(frame);
    }


    @Override
    public void onLoadMoreRetry(LoadMoreHolder holder) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showPage(List<MsgEntity> msgEntityList) {
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void showMore(List<MsgEntity> msgEntities) {

    }

    @Override
    public void showMoreError(String error) {

    }

    @Override
    public void onSuccess(List<MsgEntity> msgEntities) {
        Logger.e("MessageActivity===>" + (msgEntities == null ? 0 : msgEntities.size()));
        // A null or empty result keeps whatever adapter is already on the list. A non-empty result
        // replaces it with a new adapter each time.
        if (msgEntities != null) {
            if (msgEntities.size() != 0) {
                MessageAdapter msgAdapter = new MessageAdapter(msgEntities, MessageActivity.this);
                listView.setAdapter(msgAdapter);
            }
        }
    }

}
