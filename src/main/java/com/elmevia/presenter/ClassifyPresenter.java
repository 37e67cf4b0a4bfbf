/*
 * Loads one classify page with no request parameters. Results go to the view either as a first
 * page with its page state or, when a refresh layout has been given, as a refresh that closes the
 * indicator. The layout is never cleared, so after the first pull-to-refresh every later result
 * takes the refresh path.
 */
package com.elmevia.presenter;

import android.content.Context;

import com.elmevia.callback.ClassifyView;
import com.elmevia.data.entity.ClassifyPage;
import com.elmevia.error.DefaultErrorInfo;
import com.elmevia.request.ClassifyPageTask;
import com.elmevia.ui.widget.PageContainer;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ClassifyPresenter extends BasePresenter {

    private ClassifyView view;
    PtrFrameLayout refreshLayout;

    public ClassifyPresenter(Context context, ClassifyView view) {
        super(context, new ClassifyPageTask());
        this.view = view;
    }

    @Override
    protected void loadData(){
        super.loadData();

        useCase.execute(new BaseSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((ClassifyPage) o);
            }

            public void handleResult(ClassifyPage result){
                // Unlike showPage, the refresh path sets no page state, so an earlier error page
                // state is not replaced.
                if (refreshLayout!=null){
                    showRefreshedPage(result, refreshLayout);
                }else{
                    showPage(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (refreshLayout!=null){
                    showRefreshError(new DefaultErrorInfo((Exception) e).getMessage(), refreshLayout);
                }else{
                    showError(new DefaultErrorInfo((Exception) e).getMessage());
                }
            }
        },null);
    }

    public void refreshWithLayout(PtrFrameLayout refreshLayout){
        this.refreshLayout = refreshLayout;
        loadIfIdle();
    }

    private void showPage(ClassifyPage page){
        view.setPageListener(PageContainer.PageState.SUCCESS);
        view.showClassify(page);
    }

    private void showError(String error){
        view.setPageListener(PageContainer.PageState.ERROR);
        view.showClassifyError(error);
    }

    private void showRefreshedPage(ClassifyPage page, PtrFrameLayout layout){
        view.showClassify(page);
        // Layout is non-null here because handleResult and onError call this path only when it is
        // set.
        if (layout.isRefreshing()) {
            layout.refreshComplete();
        }
    }

    private void showRefreshError(String error, PtrFrameLayout layout){
        view.showClassifyError(error);
        if (layout.isRefreshing()) {
            layout.refreshComplete();
        }
    }
}
