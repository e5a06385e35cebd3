/*
 * Turns a JSON object text into one Firebase Analytics event, and also sets the Analytics user id.
 * In logEvent the "_event_name" member names the event and every other member becomes a bundle
 * entry. For example, {"_event_name":"buy","price":1.5,"count":2} logs "buy" with a double price
 * and an int count. Bad JSON is only printed, and nothing is logged without a name.
 */
package com.lanveria.firebase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.context.ContextManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    @SuppressLint("InvalidAnalyticsName")
    public static void logEvent(String param){
        if(TextUtils.isEmpty(param)){
            return;
        }

        try{
            JSONObject jsonParam = new JSONObject(param);
            // An empty object {} has neither a name nor parameters, so it returns before building
            // anything.
            if(jsonParam.length() <= 0){
                return;
            }

            Iterator<String> keys = jsonParam.keys();
            Bundle bundle = new Bundle();
            String eventName = "";
            while (keys.hasNext()){
                String key = keys.next();
                Object value = jsonParam.get(key);
                if("_event_name".equals(key)){
                    // The name may sit at any position among the keys, because it is only used
                    // after the loop ends.
                    eventName = value.toString();
                }else{
                    if(value instanceof Float){
                        bundle.putFloat(key, (Float)value);
                    }else if(value instanceof Integer){
                        bundle.putInt(key, (Integer)value);
                    }else if(value instanceof Double){
                        bundle.putDouble(key, (Double)value);
                    }else{
                        // Values of other types, such as strings, booleans or nested objects, are
                        // stored as their toString text.
                        bundle.putString(key, value.toString());
                    }
                }
            }
            if(!TextUtils.isEmpty(eventName)){
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ContextManager.getInstance().getApplicationContext());
                firebaseAnalytics.logEvent(eventName, bundle);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static void setUserId(String uid){
        Log.d("Analytics setUserId", uid);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ContextManager.getInstance().getApplicationContext());
        firebaseAnalytics.setUserId(uid);
    }
}
