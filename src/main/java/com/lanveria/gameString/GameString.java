/*
 * Keeps one JSON object of strings, set by initString and read by getString. Before a successful
 * init, or for a missing key, getString returns "".
 */
package com.lanveria.gameString;

import org.json.JSONException;
import org.json.JSONObject;

public class GameString {
    private static JSONObject strMap;

    public static void initString(String json){
        try {
            // A parse failure leaves the previous map in place.
            strMap = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getString(String strKey){
        if (strMap == null)
            return "";
        try {
            return (String) strMap.get(strKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
