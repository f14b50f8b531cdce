package com.taltarex.lib.common.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The one client that every request of the app goes through.
     */
    public static OkHttpClient getOkhttpClient() {
        return client;
    }

    /**
     * GETs url; the callback runs on OkHttp's thread.
     */
    public static void getHttpResponse(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
