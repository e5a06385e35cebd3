/*
 * Holds one OkHttpClient for the process and queues requests on it, so all calls share its
 * connection pool and dispatcher.
 */
package com.lanveria.netWork;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtil {

    /**
     * Created when the class loads, with OkHttp defaults for timeouts and pools.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 异步执行请求，结果通过 callback 返回。
     *
     * @param request
     * @param callback
     */
    public static void enqueue(Request request, Callback callback) {
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
