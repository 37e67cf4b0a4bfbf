/*
 * Shows a web help page with an unsubscribe button under it, and walks the user through
 * unsubscribing. When the network is available, initViews and onRetry read orderId from
 * UserStateManager and set the page to SUCCESS. createContentView builds the web view, whose
 * client switches the page between SUCCESS and ERROR as loads finish or fail. Tapping the button
 * first checks orderId, then runs CheckUserStateTask. When the task completes, the refreshed user
 * state picks one of four prompts: not logged in, not a VIP, a confirm dialog that opens
 * UnsubscribeActivity, or a notice showing the order end time.
 */
package com.elmevia.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import io.reactivex.observers.DisposableObserver;

import com.elmevia.R;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.request.CheckUserStateTask;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.Logger;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Help page: shows a web help page, with an unsubscribe button below it that checks the user's
 * order state before offering to unsubscribe.
 *
 * @desc 帮助页面
 */
public class HelpActivity extends BaseLoadDataActivity implements View.OnClickListener {
    private WebView webView;
    private TextView unsubscribeView;
    /**
     * Replaced on every check that is started, and kept so onDestroy can cancel a check that is
     * still running.
     */
    private CheckUserStateTask checkTask;
    /**
     * Created in createContentView and shown while a check runs; onClick reads isShowing() to
     * ignore taps during that time.
     */
    private ProgressDialog progressDialog;
    /**
     * Null when UserStateManager reports no mobile; a null or empty value makes the button show
     * the no-login prompt without contacting the task.
     */
    private String orderId;
    /**
     * Set by onReceivedError for main-frame failures only, and reset by the next onPageFinished,
     * which then skips the SUCCESS switch.
     */
    private boolean loadFailed;

    @Override
    protected void onRetry() {
        setPageListener(PageContainer.PageState.LOADING);
        if (NetworkUtils.isNetworkAvailable()) {
            // Fetched again here so the value matches the user state at retry time, not at first
            // load.
            orderId = UserStateManager.getInstance().hasMobile() ? UserStateManager.getInstance().getUser(false).getOrderid() : null;
            // A page that failed to load is loaded again; without a web view yet, SUCCESS loads it.
            if (webView != null) webView.reload();
            setPageListener(PageContainer.PageState.SUCCESS);
        } else {
            setPageListener(PageContainer.PageState.ERROR);
        }
    }

    @Override
    protected void initViews() {
        leftIcon.setOnClickListener(this);
        titleText.setText(R.string.setting_help);
        titleText.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setImageResource(R.drawable.btn_back);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundResource(R.color.mine_tab_color);
        if (NetworkUtils.isNetworkAvailable()) {
            // Example: a user without a mobile gets orderId null, so tapping unsubscribe later
            // shows the unsubscribe_no_login prompt.
            orderId = UserStateManager.getInstance().hasMobile() ? UserStateManager.getInstance().getUser(false).getOrderid() : null;
            setPageListener(PageContainer.PageState.SUCCESS);
        } else {
            setPageListener(PageContainer.PageState.ERROR);
        }
    }

    @Override
    protected View createContentView() {
        setPageListener(PageContainer.PageState.LOADING);
        View rootView = ToastUtil.inflate(R.layout.help_act);
        unsubscribeView = findChildView(rootView, R.id.tv_unsubscribe);
        webView = findChildView(rootView, R.id.webview);
        unsubscribeView.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        initWebView();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(ToastUtil.getString(R.string.loading_data));
        return rootView;
    }

    /**
     * Enables JavaScript and zoom, and uses a wide viewport with single-column layout and overview
     * mode to fit the page to the screen width. It then starts the load and sets the button's
     * selected state from the current user. That state reads orderId as it is at this moment and
     * is not recomputed by onRetry.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The unsubscribe button is made visible only here, once a page finishes loading;
                // a page whose load failed stays on the error state.
                if (loadFailed) {
                    loadFailed = false;
                    return;
                }
                setPageListener(PageContainer.PageState.SUCCESS);
                unsubscribeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) loadFailed = true;
                setPageListener(PageContainer.PageState.ERROR);
            }
        });
        webView.loadUrl(com.elmevia.AppConfig.address("http://m.app.example/m/helps.html"));
        UserEntity user = UserStateManager.getInstance().getUser(true);
        // With no user, the button keeps its default selected state.
        if (user == null) {
            return;
        }
        Logger.e("user.getOrderendtime()=" + user.getOrderendtime());
        // Example: end time 0 with orderId "A1" gives not selected; any positive end time, or an
        // empty orderId, gives selected.
        if (user.getOrderendtime() <= 0 && !TextUtils.isEmpty(orderId)) {
            unsubscribeView.setSelected(false);
        } else {
            unsubscribeView.setSelected(true);
        }
    }

    /**
     * Left empty, since this screen never calls enablePullRefresh.
     */
    @Override
    protected void onRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_unsubscribe:
                // Ignores taps while a check is already running, so two tasks are never started at
                // once.
                if (progressDialog.isShowing()) return;
                if (TextUtils.isEmpty(orderId)) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(this);
                    builder.setHideButtons(true);
                    builder.setContentRes(R.string.unsubscribe_no_login);
                    builder.build().show();
                    return;
                }
                unsubscribe();
                break;
        }
    }

    private void unsubscribe() {
        // The task receives the stored phone number (default ""), 0 and the WebJsAPI instance.
        // onNext ignores every item; the decision is made in onComplete from UserStateManager.
        progressDialog.show();
        checkTask = new CheckUserStateTask();
        checkTask.execute(new DisposableObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                progressDialog.cancel();
                ToastUtil.showToast(R.string.load_data_error);
            }

            @Override
            public void onComplete() {
                progressDialog.cancel();
                UserEntity user = UserStateManager.getInstance().getUser(false);
                if (user == null) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(HelpActivity.this);
                    builder.setHideButtons(true);
                    builder.setContentRes(R.string.unsubscribe_no_login);
                    builder.setHideButtons(true);
                    builder.build().show();
                    return;
                }

                if (!UserStateManager.getInstance().isVip()) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(HelpActivity.this);
                    builder.setHideButtons(true);
                    builder.setHideButtons(true);
                    builder.setContentRes(R.string.unsubscribe_no_vip);
                    builder.build().show();
                    return;
                }

                // Only this branch can lead to UnsubscribeActivity. The confirm listener passes
                // orderId under the "orderid" extra.
                if (UserStateManager.getInstance().isOrderForever()) {
                    PromptDialog.Builder builder = new PromptDialog.Builder(HelpActivity.this);
                    builder.setTitle("温馨提示");
                    builder.setLeftListener(new PromptDialog.OnLeftClickListener() {
                        @Override
                        public void onLeftClick(View v) {
                            // Cancelling only reports the event and starts nothing.
                            EventReporter.getInstance().reportEvent("click_cancel_unsubscribe_button");
                        }
                    });
                    builder.setContentRes(R.string.unsubscribe_ask_content);
                    builder.setRightListener(new PromptDialog.OnRightClickListener() {
                        @Override
                        public void onRightClick(View v) {
                            EventReporter.getInstance().reportEvent("click_confirm_unsubscribe_button");
                            Intent intent = new Intent(HelpActivity.this, UnsubscribeActivity.class);
                            intent.putExtra("orderid", orderId);
                            startActivity(intent);
                        }
                    });
                    builder.setLeftTextRes(R.string.unsubscribe_ask_left_text);
                    builder.setRightTextRes(R.string.unsubscribe_ask_right_text);
                    builder.build().show();
                } else {
                    // The notice fills the unsubscribe_no string with getOrderEndTimeText.
                    PromptDialog.Builder builder = new PromptDialog.Builder(HelpActivity.this);
                    builder.setHideButtons(true);
                    builder.setHideButtons(true);
                    builder.setContent(ToastUtil.getString(R.string.unsubscribe_no, UserStateManager.getInstance().getOrderEndTimeText()));
                    builder.build().show();
                }
            }

            @Override
            public void onNext(Object bean) {
            }
        }, CheckUserStateTask.CheckUserStateParams.create(SpUtil.getPhoneNumber(""), 0, WebJsAPI.getInstance(this)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkTask != null) checkTask.cancel();
    }

}
