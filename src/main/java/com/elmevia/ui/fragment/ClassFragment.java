/*
 * Wraps the category content in a PageContainer placed in frag_class, builds the boutique and
 * hot-singer holders and a pull-to-refresh frame in createContentView, and lets ClassifyPresenter
 * load the page. presenter.start does the first load, retry and pull-down go through refresh and
 * refreshWithLayout, and results come back through showClassify or showClassifyError.
 */
package com.elmevia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.R;
import com.elmevia.callback.ClassifyView;
import com.elmevia.data.entity.ClassifyPage;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.holder.BoutiqueClassHolder;
import com.elmevia.holder.HotSingerHolder;
import com.elmevia.presenter.ClassifyPresenter;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.ToastUtil;

import java.util.List;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The category tab (HomeActivity's "diy_tag"): 精品分类 and 热门歌手, pulled down to reload.
 */
public class ClassFragment extends Fragment implements ClassifyView, PtrHandler {

    private ClassifyPresenter presenter;
    private PageContainer pageContainer;
    private View scrollView;
    private BoutiqueClassHolder boutiqueHolder;
    private HotSingerHolder hotSingerHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The outer layout only hosts the PageContainer at fl_class_page.
        View view = inflater.inflate(R.layout.frag_class, container, false);
        presenter = new ClassifyPresenter(getContext(), this);
        pageContainer = new PageContainer(getContext()) {
            @Override
            protected View createContentView() {
                View content = View.inflate(getContext(), R.layout.frag_class_content, null);
                scrollView = content.findViewById(R.id.sv_class);
                boutiqueHolder = new BoutiqueClassHolder(content.findViewById(R.id.ll_boutique));
                hotSingerHolder = new HotSingerHolder(content.findViewById(R.id.ll_hot_singer));
                PtrFrameLayout ptrFrame = (PtrFrameLayout) content.findViewById(R.id.ptr_frame);
                PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
                ptrFrame.setHeaderView(header);
                ptrFrame.addPtrUIHandler(header);
                ptrFrame.setPtrHandler(ClassFragment.this);
                return content;
            }

            @Override
            protected void onRetry() {
                setState(PageState.LOADING);
                // A retry calls refresh rather than start.
                presenter.refresh();
            }
        };
        ((ViewGroup) view.findViewById(R.id.fl_class_page)).addView(pageContainer);
        presenter.start();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's requests with the fragment.
        presenter.unsubscribe();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull is allowed only while the scroll view is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        presenter.refreshWithLayout(frame);
    }

    @Override
    public void setPageListener(PageContainer.PageState state) {
        pageContainer.setState(state);
    }

    @Override
    public void showClassify(ClassifyPage classifyPage) {
        // Both holders are bound first; the page turns EMPTY only when both lists are null or
        // empty, and one non-empty list keeps the content.
        boutiqueHolder.bindData(classifyPage.getPartEntities());
        hotSingerHolder.bindData(classifyPage.getTagEntities());
        if (isEmpty(classifyPage.getPartEntities()) && isEmpty(classifyPage.getTagEntities())) {
            pageContainer.setState(PageContainer.PageState.EMPTY);
        }
    }

    private static boolean isEmpty(List<PartEntity> parts) {
        // Null and empty count the same.
        return parts == null || parts.isEmpty();
    }

    @Override
    public void showClassifyError(String errorTips) {
        // Errors only show a toast; the page state comes from the presenter through
        // setPageListener.
        ToastUtil.showToast(errorTips);
    }

    /**
     * Results arrive through showClassify; the generic callbacks do nothing.
     */
    @Override
    public void onSuccess(ClassifyPage data) {
    }

    @Override
    public void onError(String errorTips) {
    }
}
