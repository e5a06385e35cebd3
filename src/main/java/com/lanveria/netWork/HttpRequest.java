/*
 * Builds a multipart form POST from a caller-filled body builder and sends it asynchronously
 * through OkHttpUtil, which reports the result to the callback.
 */
package com.lanveria.netWork;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;

public class HttpRequest {

    public static void uploadFile(String url, MultipartBody.Builder builder, Callback callback) {
        // The type is set here, before build, so the body goes out as multipart/form-data whatever
        // the caller chose.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.post(multipartBody);
        Request request = reqBuilder.build();
        OkHttpUtil.enqueue(request, callback);
    }
}
