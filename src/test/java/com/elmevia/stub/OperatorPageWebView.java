package com.elmevia.stub;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the script of the operator's web page (WebJsAPI's mobile-proxy page, served by
 * the stand-in server as stubs/server/mobile-proxy.html), which Robolectric's WebView does not
 * run, and for the loading a device does: it fetches each address loaded (such as the help page)
 * and reports the page finished through the app's WebViewClient on the main thread (a page whose
 * server cannot be reached: its error first, then finished, as a WebView reports it). It plays the
 * operator page's part and no more: once the page has loaded it sends {"name":"init"}
 * to the "CL" interface that the app registered, and it answers each "javascript:" call loaded
 * into the WebView once, through CL.notifiyState, with what the stand-in server's bridge
 * (/app/bridge?call=<the call>, stubs/server/README.md) computes. Like a WebView it calls CL on a
 * thread of its own. Registered for every Robolectric run in src/test/resources/robolectric.properties;
 * it lives here because stubs/ is compiled without Robolectric.
 */
@Implements(WebView.class)
public class OperatorPageWebView extends ShadowWebView {

    private static final String PAGE = "/app/mobile-proxy";

    // the operator's page while it is the one loaded, and the count of loads: a page that another
    // load has replaced answers no more
    private String page;
    private volatile int loads;
    @RealObject
    private WebView view;

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            if (page != null) {
                try {
                    URL at = new URL(page);
                    answer(new URL(at, "/app/bridge?call=" + URLEncoder.encode(url.substring(11), "UTF-8")).toString(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        super.loadUrl(url);
        open(url);
    }

    @Implementation
    protected void reload() {
        super.reload();
        open(getUrl());
    }

    private void open(String url) {
        loads++;
        page = url != null && url.contains(PAGE) ? url : null;
        if (url != null) {
            answer(url, true);
        }
    }

    /**
     * Fetches the address on a thread of its own; a page loaded reports finished (and the operator's
     * sends init to CL), a call hands its reply to CL.
     */
    private void answer(final String address, final boolean init) {
        final int load = loads;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    if (init) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (load == loads && getWebViewClient() != null) {
                                getWebViewClient().onPageFinished(view, address);
                            }
                        });
                    }
                    Object cl = getJavascriptInterface("CL");
                    if (cl != null && load == loads && (!init || address.contains(PAGE))) {
                        cl.getClass().getMethod("notifiyState", String.class)
                                .invoke(cl, init ? "{\"name\":\"init\"}" : body.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    // a page or call that does not load answers nothing, as in a WebView
                    System.out.println("[operator page] " + address + ": " + e);
                    if (init && e instanceof ConnectException) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (load == loads && getWebViewClient() != null) {
                                getWebViewClient().onReceivedError(view, mainFrame(address), UNREACHABLE);
                                getWebViewClient().onPageFinished(view, address);
                            }
                        });
                    }
                }
            }
        }, "operator-page").start();
    }

    private static final WebResourceError UNREACHABLE = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_CONNECT;
        }

        public CharSequence getDescription() {
            return "net::ERR_CONNECTION_REFUSED";
        }
    };

    private static WebResourceRequest mainFrame(final String address) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(address);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
