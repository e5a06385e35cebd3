/*
 * Copies org.json containers into plain Java collections one level deep.
 */
package com.lanveria.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    public static HashMap<String, Object> convertJsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested JSONObject and JSONArray values are stored as they are, not converted.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static ArrayList<String> convertJsonToList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element becomes a string, so the number 5 becomes "5".
            list.add(array.optString(i));
        }
        return list;
    }
}
