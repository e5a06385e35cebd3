/*
 * Takes the "native_strs" member of a JSON text and passes its string form to
 * GameString.initString; failures are only printed.
 */
package com.lanveria.gameString;

import org.json.JSONObject;

public class GameStringManager {

    public static void initString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            GameString.initString(jsonObject.getString("native_strs"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
