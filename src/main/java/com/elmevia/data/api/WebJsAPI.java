/*
 * Runs remote JavaScript functions in one shared WebView and hands their answers back as
 * MobBizOperateResultEntity objects. getInstance builds the singleton, whose constructor creates
 * the WebView, exposes JsInterface to the page and starts loadHomePage. Each load attempt runs a
 * LoadTimeoutTimer that retries through reloadWebView until the page posts a message named "init",
 * which sets initState to READY, releases the queued init observers and starts the 28-minute
 * refresh timer. The public request methods build a JsRequest holding a JavaScript call string;
 * sendRequest puts it in the single static sPendingRequest slot and runs it through
 * consumeCurrentRequest only when init is READY and no other call is in flight. The page answers
 * through notifiyState, which parses the JSON, clears the slot and calls the request's
 * ResultCallback, so initState, loadState, sPendingRequest and the timers are shared by the UI
 * thread, the JavaScript bridge thread and the timer callbacks.
 */
package com.elmevia.data.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observables.ConnectableObservable;

import com.elmevia.error.WebJsException;
import com.elmevia.manager.EventReporter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.data.entity.MobBizOperateResultEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.util.NetworkUtils;
import com.elmevia.util.PhoneUtils;
import com.elmevia.util.SpUtil;
import com.elmevia.util.ToastUtil;
import com.elmevia.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsAPI {
    /**
     * The one WebView for the whole process; it stays null until initWebView runs, and
     * detachFromParent reads it without a null check.
     */
    private static WebView sWebView;
    /**
     * Holds at most one request. A new request overwrites an older one that has not been answered,
     * and notifiyState clears it when any non-init message arrives.
     */
    private static JsRequest sPendingRequest;
    /**
     * Set each time loadStateObservable is subscribed, because Observable.create runs its
     * subscribe block once per subscriber, so only the most recent load-state subscriber receives
     * events.
     */
    private ObservableEmitter<WebJsAPI> loadStateEmitter;
    private Observable<WebJsAPI> loadStateObservable;
    /**
     * Init observers waiting for READY. The list is drained either by the "init" message in
     * notifiyState or by the error fan-out in LoadTimeoutTimer.onTick.
     */
    private LinkedList<WebJsInitObserver> initObservers;

    private static WebJsAPI sInstance;
    /**
     * INIT and LOAD constants share the values -1, -2 and -33. For loadState, LOAD_NONE marks a
     * JavaScript call in flight (set in consumeCurrentRequest) and LOAD_PENDING marks the idle
     * state in which the next call may run.
     */
    public static final int STATE_INIT_NONE = -1;
    public static final int STATE_LOAD_NONE = -1;
    public static final int STATE_INIT_PENDING = -2;
    public static final int STATE_LOAD_PENDING = -2;
    public static final int STATE_LOAD_FAILED = -33;
    public static final int STATE_INIT_FAILED = -33;
    public static final int STATE_INIT_READY = -4;
    public static final int STATE_INIT_TIMEOUT = -5;

    /**
     * Compared with initCount in LoadTimeoutTimer.onFinish; once 15 attempts have been counted,
     * the next timeout sets TIMEOUT instead of reloading.
     */
    public static final int MAX_INIT_RETRY = 15;
    public static final int UNIT_VALUE = 1;
    private String url;

    private int initState = STATE_INIT_NONE;
    private int loadState = STATE_LOAD_PENDING;
    /**
     * The application context is taken here, so the context passed to the constructor is never
     * stored; the WebView, ProgressDialog and cookie sync all use this one.
     */
    private Context context = ToastUtil.getContext();
    private int initCount = 0;
    private int tempInitCount = 0;
    /**
     * Default init timeout; loadHomePage and reloadWebView overwrite it only for the network types
     * they recognise, so an unmatched type reuses the last value.
     */
    private int timeoutMillis = 5000;
    private CountDownTimer jsTimeoutTimer;
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * Resets both states and stops the init and refresh timers so neither fires against a view
     * that is about to be rebuilt. The WebView, sPendingRequest and the waiting init observers are
     * left as they are.
     */
    public synchronized void destroy() {
        Logger.e("====>WebJSAPI destroy");
        initState = STATE_INIT_NONE;
        loadState = STATE_LOAD_PENDING;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
    }

    /**
     * Rebuilds the WebView only after init has given up (TIMEOUT). Other states are left alone so
     * that an attempt already running is not restarted. initWebView runs through
     * ToastUtil.runOnUiThread(Runnable), which is passed the work that creates the view.
     */
    public synchronized void reInit() {
        Logger.e("webjs====>reInit");
        Logger.e("webjs====>reInit====>" + initState);
        if (initState == STATE_INIT_TIMEOUT) {
            // destroy runs before the rebuild so that the old LoadTimeoutTimer cannot call
            // reloadWebView after initWebView has started a fresh attempt.
            destroy();
            ToastUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initWebView();
                }
            });
        }
    }

    /**
     * Sends to_cancel_token() through the normal request path and logs the reply message. It does
     * nothing while the WebView has not been created.
     */
    public void logResult() {
        if (sWebView == null) {
            return;
        }
        sInstance.cancelToken(new ResultCallback() {
            @Override
            public void onResult(MobBizOperateResultEntity entity) {
                Logger.e(entity.getMessage());
            }
        });
    }

    /**
     * Called either synchronously from the request methods and sendRequest when a request is
     * refused, or from notifiyState when the page answers.
     */
    public interface ResultCallback {
        public void onResult(MobBizOperateResultEntity entity);
    }


    /**
     * One timer per load attempt; it ticks every second for timeoutMillis and decides on finish
     * whether to retry or give up.
     */
    class LoadTimeoutTimer extends CountDownTimer {

        public LoadTimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.e("==webjs==millisUntilFinished=" + millisUntilFinished + " webViewInitState=" + initState);
            Logger.e("==webjs==currentInitCount=" + initCount + " currentTempInitCount=" + tempInitCount);
            // Once the page has reported init, the timer is stopped so onFinish will not start a
            // reload.
            if (initState == STATE_INIT_READY) {
                timeoutTimer.cancel();
            }
            // Two or more load attempts without success since the last request. An Observable that
            // always throws WebJsException carrying the current initState is shared so every
            // waiting init observer receives the same error. The list is then cleared so each
            // observer is told only once.
            if (tempInitCount > 1) {
                Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        throw new WebJsException(initState, "WEBVIEW_INIT_Fail");
                    }
                });
                // publish makes a ConnectableObservable, so each subscribe only registers the
                // observer and connect runs the throwing source once, sending the same error to
                // all of them.
                ConnectableObservable<Integer> entryObserver = observable.publish();
                if (initObservers != null && initObservers.size() > 0) {
                    for (WebJsInitObserver observer : initObservers) {
                        entryObserver.subscribe(observer);
                    }
                    entryObserver.connect();
                    initObservers.clear();
                }
                // Reset so that the next error fan-out needs two more attempts, counted from here
                // or from the next sendRequest.
                tempInitCount = 0;
            }
        }

        /**
         * Retries while fewer than MAX_INIT_RETRY attempts have been counted. For example,
         * loadHomePage makes initCount 1 and each reload adds one, so when the timer of the
         * fifteenth attempt finishes with initCount at 15, initState becomes TIMEOUT and no
         * further reload starts until reInit.
         */
        @Override
        public void onFinish() {
            if (initState != STATE_INIT_READY) {
                if (initCount < MAX_INIT_RETRY) {
                    reloadWebView();
                } else {
                    initState = STATE_INIT_TIMEOUT;
                }
            }
        }
    }

    /**
     * Timer of the current load attempt; each attempt cancels the previous one before assigning a
     * new instance.
     */
    private LoadTimeoutTimer timeoutTimer = null;

    public class JsInterface {
        @JavascriptInterface
        public void showSource(String html, String url) {
            Logger.e("==webjs==showSource html.length()=:" + html.length() + " " + Thread.currentThread().getName());
            Logger.e("==webjs==showSource url:" + url);
        }

        /**
         * js回调给android端做相关的数据处理和接口回调的时候使用
         *
         * @param jsonStr js传过来的数据
         */
        @JavascriptInterface
        public void notifiyState(String jsonStr) {
            // Any reply, including a null or unparsable one, ends the loading dialog that
            // getWebView created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Logger.e("==webjs==>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>jsCallback" + jsonStr + " " + Thread.currentThread().getName());
            if (jsonStr == null) {
                return;
            }
            // Each field is copied only when the key is present and not null, so a missing key
            // leaves the entity's own default in place.
            MobBizOperateResultEntity entity = new MobBizOperateResultEntity();
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (!json.isNull("code")) {
                    entity.setCode(json.getInt("code"));
                }
                if (!json.isNull("ringbase")) {
                    entity.setRingBase(json.getString("ringbase"));
                }
                if (!json.isNull("name")) {
                    entity.setType(json.getString("name"));
                }
                if (!json.isNull("msg")) {
                    entity.setMessage(json.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON becomes code 0 with an empty type, which is not "init", so it
                // falls through and is delivered as the answer to the pending request.
                entity.setCode(0);
                entity.setType("");
                entity.setMessage("parse error");
            }
            String type = entity.getType();
            if (!TextUtils.isEmpty(type) && type.equals("init")) {
                // READY is set before the observers run, so any subscribeInitObserver call made
                // after this point completes at once instead of being queued.
                initState = STATE_INIT_READY;
                Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        Logger.e("webjs ====>subscribe ");
                        // Each queued observer receives the current initState and then completion,
                        // delivered on the main thread because of observeOn.
                        emitter.onNext(initState);
                        emitter.onComplete();
                    }
                }).observeOn(AndroidSchedulers.mainThread());
                ConnectableObservable<Integer> entryObserver = observable.publish();
                if (initObservers != null && initObservers.size() > 0) {
                    for (WebJsInitObserver observer : initObservers) {
                        entryObserver.subscribe(observer);
                    }
                    entryObserver.connect();
                    initObservers.clear();
                }
                if (reloadTimer != null) {
                    // Starts the 28-minute countdown after which the page is refreshed; each later
                    // "init" message starts it again.
                    reloadTimer.start();
                }
            } else {
                // Any other message is treated as the answer to sPendingRequest. It is read and
                // cleared before the callback runs, so a callback may send the next request. A
                // message that arrives with no request pending reaches no callback.
                parseRingData(entity);
                Logger.e("notifiy_state=" + jsonStr);
                Logger.e("notifiy_state jsRequest=" + String.valueOf(sPendingRequest));
                ResultCallback callback = sPendingRequest == null ? null : sPendingRequest.getCallBack();
                sPendingRequest = null;
                // Marks the bridge idle again so the next sendRequest may run its call; the
                // 15-second call timer is no longer needed once the answer has arrived.
                loadState = STATE_LOAD_PENDING;
                if (jsTimeoutTimer != null) {
                    jsTimeoutTimer.cancel();
                }
                if (callback != null) {
                    callback.onResult(entity);
                }
                if (loadStateEmitter != null) {
                    if (!loadStateEmitter.isDisposed()) {
                        Logger.e("webjs WEBVIEW_LOAD_COMPLETE onNext=");
                        // onComplete disposes the emitter, so later answers skip this block until
                        // a new load-state subscriber installs a fresh emitter.
                        loadStateEmitter.onNext(sInstance);
                        loadStateEmitter.onComplete();
                    }
                }
            }
        }
    }

    /**
     * Runs for 28 minutes (1,680,000 ms) and only logs every 4 minutes. On finish it refreshes a
     * READY page, resetting initCount so the refresh gets all 15 retries; reloadWebView sets
     * initState to FAILED, so the page must report "init" again.
     */
    private CountDownTimer reloadTimer = new CountDownTimer(28 * 60 * 1000, 4 * 60 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Logger.e("====>reloadWebviewtimer onTick millisUntilFinished=" + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (initState == STATE_INIT_READY) {
                initCount = 0;
                reloadWebView();
            }
        }
    };

    /**
     * The context argument is ignored because the context field is already set. initWebView runs
     * before initObservers is assigned, which is why notifiyState checks the list for null.
     * WebView and Handler creation require this to run on a thread with a Looper, normally the
     * main thread.
     */
    private WebJsAPI(Context context) {
        Logger.e("test DisposableObserver start");
        initWebView();
        initObservers = new LinkedList<>();

        // Does not emit by itself; it only captures the emitter so that notifiyState, the console
        // handler and subscribeLoadStateObserver's timer can push events to it later.
        loadStateObservable = Observable.create(new ObservableOnSubscribe<WebJsAPI>() {
            @Override
            public void subscribe(ObservableEmitter<WebJsAPI> emitter) throws Exception {
                loadStateEmitter = emitter;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When init is already READY, the observer's logValue and onComplete are called directly on
     * the caller's thread. Otherwise it is queued until notifiyState reports "init" or the
     * LoadTimeoutTimer sends its error.
     */
    public void subscribeInitObserver(WebJsInitObserver initObserver) {
        Logger.e("webjs====>subscribeWebJsInitObserver webViewInitState=" + initState);
        if (initState == STATE_INIT_READY) {
            initObserver.logValue(initState);
            initObserver.onComplete();
        } else {
            Logger.e("webjs====>subscribeWebJsInitObserver add initObserver webViewInitState=" + initState);
            initObservers.add(initObserver);
        }
    }

    /**
     * loadState only takes the values PENDING, FAILED and NONE, so the else branch means a call is
     * in flight. Idle or failed answers at once with the instance. In flight, the observer is
     * subscribed, replacing the emitter, and after 3 s it receives an error if the call is still
     * running, or the instance and completion otherwise; if notifiyState has already completed the
     * emitter, the timer sends nothing.
     */
    public void subscribeLoadStateObserver(WebJsLoadStateObserver loadStateObserver) {
        if (loadState == STATE_LOAD_PENDING || loadState == STATE_LOAD_FAILED) {
            Logger.e("====> subscribeWebJsLoadStateObserver WEBVIEW_LOAD_COMPLETE|WEBVIEW_LOAD_FAIL");
            loadStateObserver.onStateNext(sInstance);
            loadStateObserver.onComplete();
        } else {
            Logger.e("====> subscribeWebJsLoadStateObserver WEBVIEW_LOADING");
            loadStateObservable.subscribe(loadStateObserver);
            CountDownTimer entryTimer = new CountDownTimer(3 * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.e("====> subscribeWebJsLoadStateObserver onTick millisUntilFinished=" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    Logger.e("====> subscribeWebJsLoadStateObserver onFinish webViewLoadState=" + loadState);
                    if (loadStateEmitter != null && !loadStateEmitter.isDisposed()) {
                        if (loadState == STATE_LOAD_NONE) {
                            Logger.e("loadStateEmitter.onError==>subscribeWebJsLoadStateObserver");
                            loadStateEmitter.onError(new WebJsException(STATE_LOAD_NONE, "loading"));
                        } else {
                            loadStateEmitter.onNext(sInstance);
                            loadStateEmitter.onComplete();
                        }
                    }
                }
            };
            entryTimer.start();
        }
    }

    /**
     * Clears cookies and caches, creates a new WebView and starts loading the page. The WebView is
     * built with the application context from ToastUtil.getContext(), not the context passed to
     * getInstance. The new Handler is bound to the calling thread's Looper, so this must run on a
     * thread that has one, usually the main thread.
     */
    private void initWebView() {
        // Cookies and stored data from earlier sessions are removed before the new view is
        // created, so the page starts without a prior login state.
        clearWebData();
        handler = new Handler();
        sWebView = new WebView(context);
        WebSettings webSettings = sWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript自动打开窗口
        webSettings.setJavaScriptEnabled(true);//启用JavaScript
        webSettings.setDomStorageEnabled(false);    //关闭Dom Storage
        webSettings.setAppCacheEnabled(false);//不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page finds the bridge object under this name; renaming it here breaks every callback
        // the page makes.
        sWebView.addJavascriptInterface(new JsInterface(), "CL");
        sWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Logger.e("===webjs===onConsoleMessage " + message.message() + " -- From line " + message.lineNumber() + " of " + message.sourceId());

                if (message != null) {
                    String msg = message.message();
                    // A console message containing "XMLHttpRequest cannot load" is treated as a
                    // failed network call. While init is still being attempted it triggers a
                    // reload. After READY, with a call in flight, it marks the load FAILED and
                    // sends a WebJsException to the load-state subscriber.
                    if (!TextUtils.isEmpty(msg) && msg.contains("XMLHttpRequest cannot load")) {
                        if (initState == STATE_INIT_PENDING || initState == STATE_INIT_FAILED) {
                            reloadWebView();
                        } else if (initState == STATE_INIT_READY && loadState == STATE_LOAD_NONE) {
                            loadState = STATE_LOAD_FAILED;
                            if (loadStateEmitter != null) {
                                Logger.e("loadStateEmitter.onError==>initWebView");
                                loadStateEmitter.onError(new WebJsException(STATE_LOAD_FAILED, "WEBVIEW_LOAD_FAIL"));
                            }
                        }
                    }
                }
                // Returning true marks the console message as handled by the app.
                return true;
            }
        });

        sWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Any navigation the page starts is replaced by reloading the current URL, so the
                // view stays on the page that holds the JavaScript functions.
                view.loadUrl(view.getUrl());
                return true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Runs for each resource request; URLs ending in these suffixes are reported as
                // events by suffix name. Returning the default response lets the request load
                // normally.
                if (url.endsWith("getPolicyInfo")) {
                    EventReporter.getInstance().reportEvent("getPolicyInfo");
                } else if (url.endsWith("picReq")) {
                    EventReporter.getInstance().reportEvent("picReq");
                } else if (url.endsWith("monOrder")) {
                    EventReporter.getInstance().reportEvent("monOrder");
                } else if (url.endsWith("smsReq")) {
                    EventReporter.getInstance().reportEvent("smsReq");
                } else if (url.endsWith("quitPay")) {
                    EventReporter.getInstance().reportEvent("quitPay");
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
        // Starts the first load attempt and its timeout timer.
        loadHomePage();
    }

    /**
     * Blocking HTTP GET that reads the whole body as UTF-8. It must not run on the main thread,
     * because Android rejects network access there. A malformed URL or an I/O failure is only
     * printed and yields an empty string.
     */
    public String fetchUrl(String urlStr) {
        Logger.e("url=" + urlStr + " thread:" + Thread.currentThread().getName());
        byte[] buffer = new byte[4096];
        InputStream inStream = null;
        HttpURLConnection conn = null;
        String responseContent = "";
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            inStream = conn.getInputStream();
            int readLen = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            while ((readLen = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, readLen);
            }
            byte[] responseData = outStream.toByteArray();
            responseContent = new String(responseData, "UTF-8");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseContent;
    }

    /**
     * Double-checked creation of the singleton; the context is used only on the first call, and
     * the constructor ignores it.
     */
    public static WebJsAPI getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WebJsAPI.class) {
                if (sInstance == null) {
                    sInstance = new WebJsAPI(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Only READY returns true. NONE and TIMEOUT also call reInit, which rebuilds the view only in
     * the TIMEOUT state. Every non-ready state shows the same "initialising" toast when
     * showErrorMsg is true.
     */
    public boolean checkState(boolean showErrorMsg) {
        switch (initState) {
            case STATE_INIT_NONE:
                reInit();
                if (showErrorMsg) {
                    ToastUtil.showToast("数据正在初始化，请稍后……");
                }
                break;
            case STATE_INIT_PENDING:
            case STATE_INIT_FAILED:
                if (showErrorMsg) {
                    ToastUtil.showToast("数据正在初始化，请稍后……");
                }
                break;
            case STATE_INIT_READY:
                return true;
            case STATE_INIT_TIMEOUT:
                reInit();
                if (showErrorMsg) {
                    ToastUtil.showToast("数据正在初始化，请稍后……");
                }
                break;
            default:
                if (showErrorMsg) {
                    ToastUtil.showToast("数据正在初始化，请稍后……");
                }
                break;
        }
        return false;
    }

    /**
     * Same as checkState(true), so a false result always comes with a toast.
     */
    public boolean isReady() {
        return checkState(true);
    }

    /**
     * A View can have only one parent, so the WebView is removed from any previous container
     * before being added to the new one.
     */
    public void attachTo(ViewGroup parent) {
        if (sWebView == null) {
            initWebView();
        }
        detachFromParent();
        parent.addView(sWebView);
    }

    public void detachFromParent() {
        Logger.e("===>removeParent mWebView=" + sWebView);
        //先从父组件找自己，然后移除自己
        ViewParent viewParent = sWebView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) viewParent;
            group.removeView(sWebView);
        }
        Logger.e("===>removeParent ok mWebView=" + sWebView);
    }

    public WebView getWebView() {
        // A new ProgressDialog is made on every call but never shown here; notifiyState dismisses
        // the latest one when the page replies.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据加载中，请稍后");
        if (sWebView == null) {
            // Guards creation when getWebView is called before the singleton's own initWebView has
            // run.
            synchronized (WebView.class) {
                if (sWebView == null) {
                    initWebView();
                }
            }
        }
        return sWebView;
    }

    private void clearWebData() {
        // Clearing the old WebView goes through ToastUtil.runOnUiThread(Runnable). The cookie removal below
        // does not wait for it.
        ToastUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sWebView != null) {
                    sWebView.clearCache(true);    //清除缓存
                    sWebView.clearFormData();  //清除缓存表单数据
                    sWebView.clearHistory();  //清除历史记录
                    sWebView.clearMatches();  //清除网页查找
                }
            }
        });

        // 清除Cookie
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        Log.e("tag", "hasCookies:" + cookieManager.hasCookies());
        cookieManager.setAcceptCookie(true);//设置接收cookie
        cookieManager.removeSessionCookie();//移除会话cookie
        cookieManager.removeAllCookie();//移除所有cookie
        Log.e("tag", "remove cookie!");
        Log.e("tag", "hasCookies:" + cookieManager.hasCookies());
        cookieSyncManager.sync();

        // Deletes the on-disk WebView databases and cache folders as well.
        clearWebCache();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private synchronized void sendRequest(JsRequest jsRequest) {
        // Starting a request resets the failure counter, so observers get an init error only after
        // two further failed attempts.
        tempInitCount = 0;
        Logger.e("==webjs==check webViewInitState=" + initState + " webViewLoadState=" + loadState);
        // READY and idle: the request takes the slot and runs. READY with a call in flight: the
        // caller gets code -1 "WEBVIEW_LOADING" at once and the request is not kept.
        if (initState == STATE_INIT_READY) {
            if (loadState != STATE_LOAD_NONE) {
                sPendingRequest = jsRequest;
                consumeCurrentRequest();
            } else {
                ResultCallback resultCallback = jsRequest.getCallBack();
                if (resultCallback != null) {
                    MobBizOperateResultEntity entity = new MobBizOperateResultEntity();
                    entity.setCode(-1);
                    entity.setMessage("WEBVIEW_LOADING");
                    resultCallback.onResult(entity);
                }
            }
        } else {
            // Before READY with the network up: in state NONE a load attempt starts and the
            // request is not kept; in any other state the caller gets code -1 with the
            // "initialising" text. With no network, nothing happens and the callback is not
            // called.
            if (NetworkUtils.isNetworkAvailable()) {
                String desc = "";
                if (initState == STATE_INIT_NONE) {
                    loadHomePage();
                } else {
                    if (desc == "") {
                        desc = "正在初始化";
                    }
                    ResultCallback resultCallback = jsRequest.getCallBack();
                    if (resultCallback != null) {
                        MobBizOperateResultEntity entity = new MobBizOperateResultEntity();
                        entity.setCode(-1);
                        entity.setMessage(desc);
                        resultCallback.onResult(entity);
                    }
                }
            }
        }
    }

    private void consumeCurrentRequest() {
        Logger.e("==consumeCurrentRequest mWebView=" + sWebView);
        // Needs both a WebView and a request; a call already in flight blocks a second one.
        if (sWebView == null || sPendingRequest == null) {
            return;
        }
        if (loadState == STATE_LOAD_NONE) {
            return;
        }
        // Set before posting, so a second consumeCurrentRequest made before the post runs is
        // rejected by the check above.
        loadState = STATE_LOAD_NONE;
        Logger.e("==consumeCurrentRequest Function=" + sPendingRequest.getFunction());
        if (handler != null) {
            // Posts to the Looper of the thread that ran initWebView, so the loadUrl call happens
            // there; the runnable reads sPendingRequest when it runs, not when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.e("==run mWebView=" + sWebView);
                    sWebView.getUrl();
                    Logger.e("==run Function=" + sPendingRequest.getFunction());
                    // A "javascript:" URL evaluates the stored call string, for example
                    // toSetDefRing("…","…"), inside the current page.
                    sWebView.loadUrl("javascript:" + sPendingRequest.getFunction());
                    if (jsTimeoutTimer != null) {
                        jsTimeoutTimer.cancel();
                    }
                    // A 15-second timer with 1-second ticks is restarted for every call;
                    // notifiyState cancels it when the answer arrives.
                    jsTimeoutTimer = new CountDownTimer(15 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Logger.e("==consumeCurrentRequest onTick=" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            Logger.e("==consumeCurrentRequest onFinish webViewLoadState=" + loadState);
                            if (loadState == STATE_LOAD_NONE) {
                                try {
                                    if (loadStateEmitter != null) {
                                        Logger.e("loadStateEmitter.onError==>consumeCurrentRequest");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    };
                    jsTimeoutTimer.start();
                }
            });
        }
    }

    /**
     * Starts a first page load. The init timeout depends on the network type from
     * NetworkUtils.getNetworkType(): 11 gives 10 s, 12 gives 8 s, and 13 or 0 give 6 s. Any other value keeps
     * the last timeout, 5 s by default. -1 marks init as TIMEOUT with no load.
     */
    private void loadHomePage() {
        int networkType = NetworkUtils.getNetworkType();

        if (networkType == -1) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            initState = STATE_INIT_TIMEOUT;
            return;
        } else if (networkType == 11) {
            timeoutMillis = 10 * 1000;
        } else if (networkType == 12) {
            timeoutMillis = 8 * 1000;
        } else if (networkType == 13) {
            timeoutMillis = 6 * 1000;
        } else if (networkType == 0) {
            timeoutMillis = 6 * 1000;
        }

        // Counts as one attempt for both the retry limit (initCount) and the error fan-out
        // (tempInitCount).
        initState = STATE_INIT_PENDING;
        initCount += 1;
        tempInitCount++;
        Logger.e("==webjs======loadUrl====timeout=" + timeoutMillis);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new LoadTimeoutTimer(timeoutMillis, 1 * 1000);
        timeoutTimer.start();
        // The page address passes through AppConfig.address before it is loaded.
        sWebView.loadUrl(com.elmevia.AppConfig.address("https://m.proxy-host.example/app/mobile-proxy,00000940751.html"));
    }

    /**
     * Called by LoadTimeoutTimer.onFinish, the refresh timer and the console handler. It uses the
     * same timeout table as loadHomePage but sets FAILED and reloads the current page instead of
     * loading the address again.
     */
    private void reloadWebView() {
        int networkType = NetworkUtils.getNetworkType();

        if (networkType == -1) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            initState = STATE_INIT_TIMEOUT;
            return;
        } else if (networkType == 11) {
            timeoutMillis = 10 * 1000;
        } else if (networkType == 12) {
            timeoutMillis = 8 * 1000;
        } else if (networkType == 13) {
            timeoutMillis = 6 * 1000;
        } else if (networkType == 0) {
            timeoutMillis = 6 * 1000;
        }

        initState = STATE_INIT_FAILED;
        initCount += 1;
        tempInitCount++;
        Logger.e("==webjs======reload====timeout=" + timeoutMillis);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new LoadTimeoutTimer(timeoutMillis, 1 * 1000);
        timeoutTimer.start();
        sWebView.reload();
    }

    /**
     * 1.判断参数是否合法
     * 2.是否已初始化成功
     * 3.发送请求，执行js方法，结果通过js回调返回
     *
     * @param mobile   手机号
     * @param callback 回调
     */

    public void queryUserRingBase(String mobile, ResultCallback callback) {
        // The mobile number must pass PhoneUtils.getPhoneType(mobile) == 2 or the callback gets
        // code 0 "参数异常" at once; that callback is called without a null check, so it must not be
        // null.
        SpUtil.getString("pro");
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toQryUserRingBase");
        jsRequest.setFunction("toQryUserRingBase(" + jsString(mobile) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    public void queryDefRing(String mobile, ResultCallback callback) {
        SpUtil.getString("pro");
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toQryDefRing");
        jsRequest.setFunction("toQryDefRing(" + jsString(mobile) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    public void getCrbtState(String mobile, ResultCallback callback) {
        // A missing token becomes an empty string, so the page receives "" rather than the text
        // "null" that jsString would produce.
        String accessToken = SpUtil.getString("pro");
        if (accessToken == null) {
            accessToken = "";
        }
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toGetCrbtState");
        jsRequest.setFunction("toGetCrbtState(" + jsString(mobile) + "," + jsString(accessToken) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }

    }

    public void getOrderState(String mobile, ResultCallback callback) {
        SpUtil.getString("pro");
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toGetOrderState");
        jsRequest.setFunction("toGetOrderState(" + jsString(mobile) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    /**
     * @param mobile   手机号
     * @param ringId   铃音id
     * @param callback 回调
     */
    public void setRing(String mobile, String ringId, ResultCallback callback) {
        String accessToken = SpUtil.getString("pro");
        if (accessToken == null) {
            accessToken = "";
        }
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toSetRing");
        jsRequest.setFunction("toSetRing(" + jsString(mobile) + "," + jsString(accessToken) + "," + jsString(ringId) + ")");
        jsRequest.setCallBack(callback);
        // Besides the phone check, the request is refused when ringId is null or empty.
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2 && !TextUtils.isEmpty(ringId)) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    public void pay(String mobile, ResultCallback callback) {
        String accessToken = SpUtil.getString("pro");
        if (accessToken == null) {
            accessToken = "";
        }
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toPay");
        jsRequest.setFunction("toPay(" + jsString(mobile) + "," + jsString(accessToken) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    /**
     * No argument checks; the request always goes through sendRequest and its state rules.
     */
    public void cancelToken(ResultCallback callback) {
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("canceltoken");
        jsRequest.setFunction("to_cancel_token()");
        jsRequest.setCallBack(callback);
        sendRequest(jsRequest);
    }

    public void setDefRing(String ringId, ResultCallback callback) {
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toSetDefRing");
        // The mobile number comes from the current user in UserStateManager, not from a parameter;
        // it is read twice, once for the call string and once for the check.
        jsRequest.setFunction("toSetDefRing(" + jsString(UserStateManager.getInstance().getUser(true).getMobile()) + "," + jsString(ringId) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(UserStateManager.getInstance().getUser(true).getMobile()) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    public void delRing(String mobile, String ringId, ResultCallback callback) {
        SpUtil.getString("pro");
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toDelRing");
        jsRequest.setFunction("toDelRing(" + jsString(mobile) + "," + jsString(ringId) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2 && !TextUtils.isEmpty(ringId)) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    public void cancelOrder(String mobile, ResultCallback callback) {
        SpUtil.getString("pro");
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toCancelOrder");
        jsRequest.setFunction("toCancelOrder(" + jsString(mobile) + ")");
        jsRequest.setCallBack(callback);
        if (PhoneUtils.getInstance().getPhoneType(mobile) == 2) {
            sendRequest(jsRequest);
        } else {
            MobBizOperateResultEntity result = new MobBizOperateResultEntity();
            result.setCode(0);
            result.setMsg("参数异常");
            callback.onResult(result);
        }
    }

    /**
     * Both timers are stopped so that neither a retry nor the 28-minute refresh replaces the page
     * loaded here. The request goes straight into the slot, skipping sendRequest's checks, and its
     * function string is never executed on this path; the callback runs when the loaded page calls
     * notifiyState. For example, a url of x gives the function toPay("x+").
     */
    public void payWithUrl(String url, ResultCallback callback) {
        if (reloadTimer != null) {
            reloadTimer.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        JsRequest jsRequest = new JsRequest();
        jsRequest.setType("toPay");
        jsRequest.setFunction("toPay(" + jsString(url + "+") + ")");
        jsRequest.setCallBack(callback);
        sPendingRequest = jsRequest;
        sWebView.loadUrl(url);
    }

    /**
     * Turns a value into a quoted JavaScript string literal with escaping, so a"b becomes "a\"b";
     * null becomes the quoted text "null".
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    public int getInitState() {
        return initState;
    }

    public int getLoadState() {
        return loadState;
    }


    private void parseRingData(MobBizOperateResultEntity entity) {
        //铃音需要做转换
        if (!TextUtils.isEmpty(entity.getType()) && entity.getCode() == 1) {
            if (entity.getType().equals("toQryUserRingBase") || entity.getType().equals("toQryDefRing")) {
                String ringBase = entity.getRingBase();
                // The ringbase text is rewritten into array brackets before parsing; for example
                // ({"contentId":"1"});} becomes [{"contentId":"1"}],}.
                if (ringBase.contains("({")) {
                    ringBase = ringBase.replace("({", "[{");
                }
                if (ringBase.contains(");}")) {
                    ringBase = ringBase.replace(");}", "],}");
                }
                MobBizOperateResultEntity.Data data = entity.new Data();
                try {
                    data.setResCode("" + entity.getCode());
                    JSONArray jsonArray = new JSONArray(ringBase);
                    List<RingEntity> list = new ArrayList<RingEntity>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        RingEntity ringEntity = new RingEntity();
                        if (!jsonObject1.isNull("contentId")) {
                            ringEntity.setRingid(jsonObject1.getString("contentId"));
                        }
                        // Unlike the guarded fields, this read throws JSONException when contentId
                        // is missing, and the catch below then replaces the whole list with an
                        // empty one.
                        ringEntity.setSpringid(jsonObject1.getString("contentId"));
                        if (!jsonObject1.isNull("singerName")) {
                            ringEntity.setSonger(jsonObject1.getString("singerName"));
                        }
                        if (!jsonObject1.isNull("toneName")) {
                            ringEntity.setName(jsonObject1.getString("toneName"));
                        }
                        if (!jsonObject1.isNull("tonePreListenAddress")) {
                            ringEntity.setPlayUrl(jsonObject1.getString("tonePreListenAddress"));
                        }
                        // Every ring built here is tagged with source 2.
                        ringEntity.setSource(2);
                        list.add(ringEntity);
                    }
                    data.setRingEntities(list);
                    entity.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On any parse failure the entity still gets a Data object, with an empty ring
                    // list, so callers can read getData without a null check.
                    data.setRingEntities(new ArrayList<RingEntity>());
                    entity.setData(data);
                }
            }
        }
    }

    /**
     * Deletes WebView database and cache files under the app's own storage. A failure is only
     * printed, or leaves the file in place.
     */
    public void clearWebCache() {
        /**
         * 清除webview相应的数据库
         */
        try {
            // Only the app's own databases with these names are deleted; a missing database is not
            // an error.
            ToastUtil.getContext().deleteDatabase("webview.db");
            ToastUtil.getContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 清除该webview所缓存的内容
         */
        File appCacheDir = new File(ToastUtil.getContext().getFilesDir().getAbsolutePath() + "/webcache");
        Logger.e("appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(ToastUtil.getContext().getCacheDir().getAbsolutePath() + "/webviewCache");
        Logger.e("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
        /**
         * 如果有相关的目录
         */
        if (webviewCacheDir.exists()) {
            /**
             * 执行删除
             */
            deleteDir(webviewCacheDir);
        }

        /**
         * 依照上边的，如果有相关的目录
         */
        if (appCacheDir.exists()) {
            /**
             * 执行删除
             */
            deleteDir(appCacheDir);
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    private static void deleteDir(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; children are deleted before their folder, because a folder must be empty to
        // be deleted, and the result of delete is ignored.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
