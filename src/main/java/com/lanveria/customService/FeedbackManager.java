/*
 * Handles two customer-service requests from Lua. One opens a URL by passing the payload to
 * Utils.toWebChrome. The other fetches a URL with OkHttp and passes the body on to
 * LuaCallManager.callLua under the caller's key.
 */
package com.lanveria.customService;

import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.netWork.OkHttpUtil;
import com.lanveria.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackManager {

    /**
     * Opens the service page json.url, as Utils.toWebChrome does.
     */
    public void openCustomerService(String luaJson) {
        Utils.toWebChrome(luaJson);
    }

    /**
     * GETs json.url and hands the raw body to Lua; a failed request sends nothing.
     */
    public void getOfflineMsgNum(final int key, String luaJson) {
        try {
            // getString throws when the payload has no url; the outer catch then logs it, so no
            // request is made and Lua never gets an answer.
            String url = new JSONObject(luaJson).getString("url");
            Request request = new Request.Builder().url(url).get().build();
            OkHttpUtil.enqueue(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on OkHttp's callback thread, and callLua moves the answer onto the GL
                    // thread; the body is forwarded for any HTTP status, error pages included.
                    LuaCallManager.callLua(key, response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
