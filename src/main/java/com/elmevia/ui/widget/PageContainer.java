/*
 * FrameLayout that shows exactly one of four full-size child views, loading, empty, error or
 * content, according to a PageState. Every constructor puts it into LOADING. Each child is
 * inflated or created the first time its state is shown, added once, and afterwards only switched
 * between VISIBLE and GONE. The show methods make one child visible and hide the others that
 * exist. Subclasses supply the content view and the retry action; a tap on the error view calls
 * onRetry.
 */
package com.elmevia.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elmevia.R;

/**
 * 按页面状态切换加载、空、错误和内容布局的容器
 */
public abstract class PageContainer extends FrameLayout {

    /**
     * The UNKNOWN start value is replaced by LOADING before any constructor returns.
     */
    private PageState state = PageState.UNKNOWN;

    private View loadingView;
    private View errorView;
    private View emptyView;
    private View contentView;

    public PageContainer(Context context) {
        super(context);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Called from every constructor, so the loading view is created and added during
        // construction.
        setState(PageState.LOADING);
    }

    /**
     * Setting the same state again repeats the show step, but it never creates a second child,
     * because each child is created only while its field is null.
     */
    public void setState(PageState state) {
        this.state = state;
        if (this.state == PageState.LOADING) {
            showLoading();
        } else if (this.state == PageState.SUCCESS) {
            showContent();
        } else if (this.state == PageState.EMPTY) {
            showEmpty();
        } else if (this.state == PageState.ERROR) {
            showError();
        } else {
            // UNKNOWN, and also null, fall through to the error view.
            showError();
        }
    }


    private void showLoading() {
        if (loadingView == null) {
            loadingView = createLoadingView();
            // Views are added once and later only toggled between VISIBLE and GONE.
            addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // The hide helpers skip children that have not been created yet.
        loadingView.setVisibility(VISIBLE);
        hideEmpty();
        hideError();
        hideContent();
    }

    private void showEmpty() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        emptyView.setVisibility(VISIBLE);
        hideLoading();
        hideContent();
        hideError();
    }

    private void showContent() {
        if (contentView == null) {
            // createContentView is called only on the first switch to SUCCESS, not during
            // construction.
            contentView = createContentView();
            addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        contentView.setVisibility(VISIBLE);
        hideLoading();
        hideEmpty();
        hideError();
    }

    private void showError() {
        if (errorView == null) {
            errorView = createErrorView();
            addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        errorView.setVisibility(VISIBLE);
        hideEmpty();
        hideLoading();
        hideContent();
    }

    private View createLoadingView() {
        return View.inflate(getContext(), R.layout.default_loading_view, null);
    }

    private View createEmptyView() {
        return View.inflate(getContext(), R.layout.default_empty_view, null);
    }

    private View createErrorView() {
        View view = View.inflate(getContext(), R.layout.default_error_view, null);
        // The whole error view is clickable. A tap only calls onRetry, so the state stays ERROR
        // until setState is called again.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        return view;
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    private void hideError() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    private void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * Builds the content shown for SUCCESS; it is called at most once per container.
     */
    protected abstract View createContentView();

    /**
     * Called when the error view is tapped.
     */
    protected abstract void onRetry();

    public enum PageState {
        LOADING,
        SUCCESS,
        ERROR,
        EMPTY,
        UNKNOWN
    }

}
