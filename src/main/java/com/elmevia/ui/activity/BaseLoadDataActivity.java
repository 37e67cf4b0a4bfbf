/*
 * Base for screens made of a title bar plus a PageContainer that fills the rest of the layout.
 * onCreate wraps the subclass's createContentView and onRetry in an anonymous PageContainer,
 * inflates activity_base_view, finds the title-bar views and adds the container. Only then does it
 * call initViews, so subclasses can use leftIcon, titleText and the rest there. Subclasses switch
 * page states through setPageListener and can add pull-to-refresh with setupPtr. The default
 * ListRefreshHandler routes the library's callbacks back to checkCanDoRefresh and onRefreshBegin.
 */
package com.elmevia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.ui.widget.PageContainer;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseLoadDataActivity extends BaseActivity {
    protected LinearLayout rootLayout;
    protected RelativeLayout titleBar;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    protected TextView titleText;
    protected TextView rightText;
    private PageContainer pageContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs initData first, so at that point every title-bar field and
        // pageContainer are still null.
        super.onCreate(savedInstanceState);
        // The container calls back into this activity for its content and for retry, so subclasses
        // implement those abstract methods instead of subclassing PageContainer.
        pageContainer = new PageContainer(this) {
            @Override
            protected View createContentView() {
                return BaseLoadDataActivity.this.createContentView();
            }

            @Override
            protected void onRetry() {
                BaseLoadDataActivity.this.onRetry();
            }
        };
        setContentView(R.layout.activity_base_view);
        rootLayout = findView(R.id.ll_root);
        titleBar = findView(R.id.rl_title_bar);
        leftIcon = findView(R.id.iv_left);
        rightIcon = findView(R.id.iv_right);
        titleText = findView(R.id.tv_title_text);
        rightText = findView(R.id.tv_right_text);
        // A weight of 1.0 lets the container fill all the space below the title bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        rootLayout.addView(pageContainer, params);
        initViews();
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name. The result stays 0 below
     * KitKat, or when getIdentifier finds no such resource and returns 0.
     */
    public static int getStatusBarHeight(Context context){
        int result = 0;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(resourceId>0){
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static void setStatusBarColor(Activity activity, int color){
        int statusBarHeight = getStatusBarHeight(activity);
        // A height of 0 is taken to mean no status bar, so no strip is added.
        if(statusBarHeight<=0){
            return;
        }
        // The strip is appended to the window's content FrameLayout, at full width and the status
        // bar's height, and is painted with the given colour.
        FrameLayout contentLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        TypedValue typedValue = new TypedValue();
        TypedArray typedArray = activity.obtainStyledAttributes(typedValue.data,new int[]{R.attr.colorPrimary});
        frameLayout.setBackgroundColor(color);
        typedArray.recycle();
        contentLayout.addView(frameLayout);
    }



    protected void enablePullRefresh(PtrFrameLayout ptrFrameLayout) {
        setupPtr(ptrFrameLayout, null);
    }

    /**
     * A null layout is ignored. The layout resists pulling by a factor of 1.7. A release triggers
     * refresh only past 1.2 times the header height, so a 100 px header needs a 120 px pull.
     * Refresh starts on release rather than during the pull, the header stays visible while
     * refreshing, and horizontal drags never start a pull. The header takes 3000 ms to scroll back
     * to the refresh position and 1000 ms to close.
     */
    protected void setupPtr(PtrFrameLayout ptrFrameLayout, PtrHandler ptrHandler) {
        if (ptrFrameLayout == null) {
            return;
        }
        ptrFrameLayout.setResistance(1.7F);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2F);
        ptrFrameLayout.setDurationToClose(3000);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        // The classic header is registered both as the header view and as a UI handler, so it is
        // told about each change in pull state.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Without a handler passed in, ListRefreshHandler is installed.
        ptrFrameLayout.setPtrHandler(ptrHandler == null ? new ListRefreshHandler() : ptrHandler);
    }

    /**
     * pageContainer is assigned only after super.onCreate returns, so a call made from initData
     * finds it null and does nothing.
     */
    public void setPageListener(PageContainer.PageState state) {
        if (pageContainer != null) {
            pageContainer.setState(state);
        }
    }

    /**
     * By default a pull is allowed only when the content cannot scroll further up, as
     * PtrDefaultHandler decides. Subclasses can override this and use helpers on the handler such
     * as isListAtTop.
     */
    protected boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header, BaseLoadDataActivity.ListRefreshHandler handler) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    protected abstract void onRefreshBegin(PtrFrameLayout frame);

    protected abstract View createContentView();

    protected abstract void onRetry();

    protected abstract void initViews();

    protected View getTitleBar() {
        return this.titleBar;
    }

    /**
     * Forwards PtrHandler callbacks to this activity's overridable methods. As an inner class, it
     * keeps a reference to the enclosing activity.
     */
    public class ListRefreshHandler implements PtrHandler {
        public ListRefreshHandler() {
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return BaseLoadDataActivity.this.checkCanDoRefresh(frame, content, header, this);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            BaseLoadDataActivity.this.onRefreshBegin(frame);
        }

        /**
         * Returns true only when position 0 is the first visible item and either there is no child
         * or the first child's top is 0. An empty list counts as at the top. A first item scrolled
         * up by 10 px has top -10, so the result is false.
         */
        public boolean isListAtTop(ListView listView) {
            return listView.getFirstVisiblePosition() != 0 ? false
                    : listView.getChildAt(0) == null || listView.getChildAt(0).getTop() == 0;
        }
    }
}
