/*
 * Gates a screen's data work on the state of the shared WebJsAPI and reports the outcome through
 * onStateReady or onLoadFailed, which subclasses supply. checkInitState reads the init state once:
 * a usable state runs onStateReady at once, otherwise a progress dialog is shown and a
 * WebJsInitObserver is subscribed. On failure, showReInitDialog offers a retry that re-subscribes
 * the same observer, or a cancel that ends in onLoadFailed. checkLoadState does the same for the
 * load state, re-checking after each completion until its counter passes five.
 */
package com.elmevia.data.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.elmevia.R;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.util.Logger;
import com.elmevia.util.ToastUtil;

/**
 * webView加载完成后检测是否初始化完成，未完成时提供统一检测与数据加载逻辑
 */
public abstract class WebJsInitChecker {

    /**
     * Counts checkLoadState calls and is only ever incremented, so the limit on re-checks covers
     * every call made on the same instance.
     */
    int loadStateCheckCount;

    /**
     * 初始化加载窗口关闭后置为true，此后不再处理初始化回调
     */
    boolean cancelled;

    /**
     * Created on the first pending check and reused afterwards, so repeated checks show one
     * loading dialog instead of stacking new ones.
     */
    ProgressDialog loadingDialog;

    /**
     * 检测初始化，若正在初始化中弹出加载窗口，初始化异常时提供初始化重试与取消选项
     *
     * @param reInit true 若初始化失败允许重新初始化数据  false不允许重新初始化
     */
    public void checkInitState(final Context context, final boolean reInit) {
        Logger.e("====>checkInitState ");
        // Each call makes its own dialog, and its dismiss listener is the only place in this class
        // that sets cancelled.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.e("====>checkInitState onDismiss ");
                cancelled = true;
            }
        });

        progressDialog.setMessage("数据正在初始化……");

        // WebView加载完成后，判断是否初始化完成
        WebJsAPI webJsAPI = WebJsAPI.getInstance(null);
        int webViewInitState = webJsAPI.getInitState();
        // -2、-33：正在初始化或正在重新初始化
        if (webViewInitState == WebJsAPI.STATE_INIT_PENDING || webViewInitState == WebJsAPI.STATE_INIT_FAILED) {
            Logger.e("====>checkInitState webViewInitState= WEBVIEW_INIT_ING|WEBVIEW_RE_INIT_ING");
            progressDialog.show();
            webJsAPI.subscribeInitObserver(new WebJsInitObserver("checkInitState WEBVIEW_INIT_ING") {
                @Override
                public void onComplete() {
                    super.onComplete();
                    Logger.e("====>checkInitState onComplete webViewInitState= WEBVIEW_INIT_ING|WEBVIEW_RE_INIT_ING isCancle=" + cancelled);
                    // Once the dialog has been dismissed, the result is dropped, and neither
                    // onStateReady nor the retry prompt appears.
                    if (cancelled) {
                        return;
                    }
                    progressDialog.cancel();
                    onStateReady();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (cancelled) {
                        return;
                    }
                    Logger.e("====>checkInitState onErrors webViewInitState= WEBVIEW_INIT_ING|WEBVIEW_RE_INIT_ING");
                    // Passing this lets a retry re-subscribe the same observer, keeping its dialog
                    // handling and cancelled check; reInit decides whether WebJsAPI.reInit runs
                    // first.
                    showReInitDialog(progressDialog, this, reInit,context);
                }
            });
        } else if (webViewInitState == WebJsAPI.STATE_INIT_TIMEOUT) {
            // -5：初始化失败
            Logger.e("====>checkInitState webViewInitState= WEBVIEW_INIT_FAIL");
            progressDialog.show();
            // In the timed-out state the prompt appears at once, and this observer, unlike the one
            // above, does not check cancelled. Its retry paths pass reInit false, so they only
            // re-subscribe and never call reInit.
            showReInitDialog(progressDialog, new WebJsInitObserver("checkInitState WEBVIEW_INIT_FAIL") {
                @Override
                public void onComplete() {
                    super.onComplete();
                    progressDialog.cancel();
                    onStateReady();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showReInitDialog(progressDialog, this, false,context);
                }
            }, false,context);
        } else {
            Logger.e("====>checkInitState webViewInitState=WEBVIEW_INIT_SUCCESS");
            onStateReady();
        }
    }

    /**
     * 初始化完毕
     */
    protected abstract void onStateReady();

    /**
     * The prompt is not cancelable, so retry and cancel are the only ways out. The right button
     * re-subscribes the given observer; the left one closes the progress dialog if it is still
     * shown and calls onLoadFailed.
     */
    private void showReInitDialog(final ProgressDialog progressDialog, final WebJsInitObserver webJsInitObserver, final boolean reInit, final Context context) {

        Logger.e("====>showReInitDialog ");
        PromptDialog.Builder dialog = new PromptDialog.Builder(context);
        dialog.setContentRes(R.string.re_init_prompt);
        dialog.setRightListener(new PromptDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // 跳转重新初始化流程
                if (reInit) {
                    WebJsAPI webJsAPI = WebJsAPI.getInstance(null);
                    webJsAPI.reInit();
                    webJsAPI.subscribeInitObserver(webJsInitObserver);
                } else {
                    WebJsAPI.getInstance(null).subscribeInitObserver(webJsInitObserver);
                }
            }
        });

        dialog.setLeftListener(new PromptDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                onLoadFailed();
            }
        });
        dialog.setCancelable(false);
        dialog.build().show();
    }

    /**
     * 数据加载失败
     */
    protected abstract void onLoadFailed();


    /**
     * 检查加载完成状态
     */
    public void checkLoadState(final Context context) {
        Logger.e("====>checkLoadState ");
        // Counted before the state check, so the first call sees 1. Completions re-check while the
        // count is at most 5, which allows up to six checks; the sixth completion fails with a
        // toast and onLoadFailed.
        loadStateCheckCount++;
        WebJsAPI webJsAPI = WebJsAPI.getInstance(null);
        int load_state = webJsAPI.getLoadState();
        // -1：正在加载
        if (load_state == WebJsAPI.STATE_LOAD_NONE) {
            Logger.e("====>checkLoadState webViewLoadState= WEBVIEW_LOADING" + " checkLoadStateCount+" + loadStateCheckCount);
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(ToastUtil.getString(R.string.loading_data));
                loadingDialog.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            // A new observer is subscribed on every re-check.
            webJsAPI.subscribeLoadStateObserver(new WebJsLoadStateObserver() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    if (loadStateCheckCount <= 5) {
                        checkLoadState(context);
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        ToastUtil.showToast("数据获取失败，请稍后重试");
                        onLoadFailed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // An error ends the check at once, without using the remaining re-checks.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    onLoadFailed();
                    ToastUtil.showToast("数据获取失败，请稍后重试");
                }
            });
        } else {
            // Any state other than loading counts as ready, and this closes the dialog left open
            // by earlier pending checks.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            Logger.e("====>checkLoadState webViewLoadState webViewInitState=WEBVIEW_LOAD_COMPLETE");
            onStateReady();
        }
    }
}
