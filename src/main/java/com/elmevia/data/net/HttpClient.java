/*
 * Keeps one shared OkHttpClient and a Handler on the main looper. A GetBuilder gathers url, query
 * parameters and headers and freezes them into a RequestCall; the call looks up the shared
 * instance only when it executes, so a client set by init is used even by calls built before it.
 * The asynchronous path parses on OkHttp's worker thread and posts onResponse or onError, each
 * followed by onAfter, to the main thread through runOnMainThread.
 */
package com.elmevia.data.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests over one OkHttpClient: get().url(..).addParam(..).addHeader(..).build(), then
 * execute() for the Response, or execute(callback) to run it in the background and hand the
 * result to the callback on the main thread.
 */
public class HttpClient {
    /**
     * Replaced by each init and created lazily by getInstance; both take the class lock.
     */
    private static HttpClient instance;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    public static synchronized HttpClient init(OkHttpClient okHttpClient) {
        instance = new HttpClient(okHttpClient);
        return instance;
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient(null);
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;
        /**
         * Insertion order is kept, so parameters reach the query in the order added; adding a key
         * again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        /**
         * Headers.Builder.add appends, so the same header name added twice is sent twice.
         */
        private final Headers.Builder headers = new Headers.Builder();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Appends a query parameter to the url. */
        public GetBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public GetBuilder addHeader(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public RequestCall build() {
            // HttpUrl.get throws IllegalArgumentException for a url that is not a well-formed http
            // or https url, so a bad url fails here, before any request.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            return new RequestCall(new Request.Builder().url(urlBuilder.build()).headers(headers.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Every callback method receives this id, always 0.
         */
        private final int id = 0;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request on the calling thread. */
        public Response execute() throws IOException {
            return getInstance().okHttpClient.newCall(request).execute();
        }

        /**
         * Runs the request in the background: onBefore here, then onResponse with the parsed body
         * or onError, and onAfter in either case, on the main thread.
         */
        public void execute(final Callback<?> callback) {
            final HttpClient client = getInstance();
            // Runs synchronously on the caller's thread before the request is queued.
            callback.onBefore(request, id);
            client.okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    client.sendError(call, e, callback, id);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            // A non-2xx status is routed to onError like a network failure; the
                            // parser never sees it.
                            throw new IOException("request failed, response's code is: " + response.code());
                        }
                        // Parsing runs on OkHttp's worker thread; any exception from the parser
                        // also goes to onError.
                        client.sendResponse(callback.parseNetworkResponse(response, id), callback, id);
                    } catch (Exception e) {
                        client.sendError(call, e, callback, id);
                    } finally {
                        // The response is closed right after parsing, so a parser must read the
                        // body fully before returning, as FileDownloadCallback does by copying it
                        // to a file.
                        response.close();
                    }
                }
            });
        }
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void sendError(final Call call, final Exception e, final Callback<?> callback, final int id) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    private <T> void sendResponse(final Object result, final Callback<T> callback, final int id) {
        runOnMainThread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // The cast holds because result came from this same callback's
                // parseNetworkResponse.
                callback.onResponse((T) result, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Receives a request's result: parseNetworkResponse turns the response into T in the
     * background; the other methods run on the main thread.
     */
    public static abstract class Callback<T> {
        public void onBefore(Request request, int id) {
        }

        /**
         * Not called by the request path itself; FileDownloadCallback posts it through
         * runOnMainThread as bytes arrive.
         */
        public void inProgress(float progress, long total, int id) {
        }

        public void onAfter(int id) {
        }

        public abstract T parseNetworkResponse(Response response, int id) throws Exception;

        public abstract void onError(Call call, Exception e, int id);

        public abstract void onResponse(T response, int id);
    }
}
