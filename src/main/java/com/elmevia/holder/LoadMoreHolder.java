package com.elmevia.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.elmevia.R;

/**
 * 上拉加载更多
 * <p/>
 * 上拉加载的三种情况：加载中-加载失败-加载到尽头
 */
public class LoadMoreHolder extends BaseHolder<Integer> {
    /**
     * The states are checked with == against an auto-unboxed Integer, so data must be non-null,
     * which bindData ensures.
     */
    public static final int STATE_ERROR = 0x000;
    public static final int STATE_LOADING = 0x001;
    public static final int STATE_END = 0x002;
    //加载中
    private RelativeLayout loadingView;
    //加载失败视图，加载到尽头不显示任务布局
    private RelativeLayout errorView;
    private OnLoadMoreRetryListener listener;
    public LoadMoreHolder(View itemView, OnLoadMoreRetryListener listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        loadingView = findView(R.id.rl_loading);
        errorView = findView(R.id.rl_load_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重试
                /*点击事件，重新加载数据，加载的过程为“加载中”，即更改状态，根据状态变化来改变UI*/
                if (listener != null) {
                    // Rebinding to STATE_LOADING tells the listener once, in onDataBound.
                    data = STATE_LOADING;
                    bindData(data);//重新加载数据
                }
            }
        });
    }

    @Override
    protected void onDataBound() {
        if (data == STATE_ERROR) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
        else if (data == STATE_LOADING) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            if(listener != null){
                listener.onLoadMoreRetry(LoadMoreHolder.this);
            }
        }
        else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }
    /**
     * The footer in sight asks for the next page, unless a page is on its way, the list has ended
     * or the last page failed (then a tap on the footer asks again).
     */
    public void loadWhenInSight(int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean loading) {
        if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading
                && (data == null || data == STATE_LOADING)) {
            bindData(STATE_LOADING);
        }
    }

    /**
     * 加载失败时的重试回调
     */
    public interface OnLoadMoreRetryListener {
        void onLoadMoreRetry(LoadMoreHolder loadMoreHolder);
    }
}
