/*
 * Keeps one lazily created OkHttpClient, limited to 20 concurrent requests per host, and starts
 * asynchronous downloads from it. Each download derives its own client with a network interceptor
 * that wraps the response body in a ProgressResponseBody. Progress therefore reaches the listener
 * as the body is read, and the result reaches the callback.
 */
package org.cocos2dx.lib;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class DownloadUtil {
    private static volatile OkHttpClient mOkHttpClient;
    
    private static final int THREAD_COUNT = 20;  //线程数量


    public static OkHttpClient getOkHttpClient() {
        // Double-checked locking: the volatile field lets other threads see the client only after
        // it is fully set up.
        if (mOkHttpClient == null) {
            //同步
            synchronized (DownloadUtil.class) {
                if (mOkHttpClient == null) {
                	
                	// Published only once its per-host limit is set.
                	OkHttpClient client = new OkHttpClient();
                	client.dispatcher().setMaxRequestsPerHost(THREAD_COUNT);
                	mOkHttpClient = client;

                }
            }
        }
        return mOkHttpClient;
    }

    public static void startDownload(Request request, final DownloadListener progressListener, Callback callback, final long lastContentLen) {
        //包装完成的BODY

        OkHttpClient.Builder builder = getOkHttpClient().newBuilder();  
        builder.addNetworkInterceptor(  
        		  new Interceptor() {  
        		    @Override 
        		    public Response intercept(Chain chain) throws IOException {  
        		      Response originalResponse = chain.proceed(chain.request());              
        		      Response.Builder response = originalResponse.newBuilder();
        		      // lastContentLen is passed through unchanged, so the body can count progress
        		      // from an earlier offset.
        		      ProgressResponseBody responseProgressBody = new ProgressResponseBody(originalResponse.body(), progressListener, lastContentLen);
        		      response.body(responseProgressBody);
        		      
        		      return response.build();           
        		      
        		    } 
        		 });
        builder.retryOnConnectionFailure(true);        
        // A client from newBuilder shares the base client's dispatcher, so the per-host limit
        // holds across all downloads.
        OkHttpClient client = builder.build();

        //开始请求
        client.newCall(request).enqueue(callback);
    }
    
    
}
