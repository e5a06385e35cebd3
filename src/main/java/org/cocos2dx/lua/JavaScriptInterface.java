package org.cocos2dx.lua;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lanveria.activity.BaseActivity;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
	private final int mViewTag;
	private static final Object LOCK = new Object();
	private boolean mWaited;
    public JavaScriptInterface(int webViewID){
        mViewTag = webViewID;
    }


    
    @JavascriptInterface
    public String getData(String data) {  
        try {
        	JSONObject json = new JSONObject(data);
        	json.optInt("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;  
    }
    @JavascriptInterface
    public void call(final String data) {
    	Log.d("JSCall", data);
    	// Fire and forget: the GL thread handles it later and nothing is returned to the page.
    	BaseActivity.getActivity().runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				Cocos2dxWebViewHelper._onJsCallback(mViewTag, data);
			}
		});
    }
    /**
     * Blocks the calling bridge thread until the GL thread returns a result. If msgContent is not
     * a JSON object, only "type" is sent.
     */
    @JavascriptInterface
    public String callback(int callID,String msgContent){

		
        JSONObject savedData = new JSONObject();
        final HashMap<String, String> reply = new HashMap<String, String>();
        try {
			savedData.put("type", callID);
			savedData.put("data", new JSONObject(msgContent));
		
        } catch (JSONException e) {
            e.printStackTrace();
        }
 	   
        BaseActivity.getActivity().runOnGLThread(
				new Runnable() {
					@Override
					public void run() {

						synchronized (LOCK) {
							reply.put("ret", Cocos2dxWebViewHelper._onJsCallback(mViewTag, savedData.toString()));
							if(mWaited) {
								mWaited = false;
								LOCK.notifyAll();
							}
						}

					}
				});
		
		try {
			synchronized (LOCK) {
				// The result may already be stored; mWaited tells the GL thread that someone needs
				// notifying. Another call's notifyAll on the shared LOCK only sends this one back to
				// wait; a null answer counts as stored.
				while (!reply.containsKey("ret")) {
					mWaited = true;
					LOCK.wait();
				}
			}
		} catch (InterruptedException e) {
			// After an interruption, whatever reply holds is returned, possibly null.
			e.printStackTrace();
		}
        return reply.get("ret");        
    }
 
}
