package com.elmevia.data.net.callback;

import com.elmevia.data.net.HttpClient;

import okhttp3.Response;

/**
 * Hands the response body over as a String.
 */
public abstract class ResultCallback extends HttpClient.Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
