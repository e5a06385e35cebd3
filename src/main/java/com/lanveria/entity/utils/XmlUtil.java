/*
 * Turns an XML file into JSON for Lua. xmlToJson stores the path, source marker and callback key
 * in fields, then starts a new thread that runs parseXML. parseXML reads the file from the app
 * assets or the file system and passes it through a SAX handler that builds the JSON. It then
 * sends Lua a map holding result 1 with the path and data, or result 0 on failure. The fields are
 * overwritten on each call, so an instance serves one request.
 */
package com.lanveria.entity.utils;

import android.content.res.AssetManager;

import com.lanveria.entity.luaManager.LuaCallManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class XmlUtil {

    private String xmlPath;
    private String xmlUrl;
    private int responseKey;

    public void xmlToJson(int key, String value) {

        try {
            JSONObject json = new JSONObject(value);
            xmlPath = json.getString("xmlPath");
            // If parsing fails, xmlPath may stay null and parseXML then reports result 0; if only
            // xmlUrl is missing, it stays null and the file is read from the file system.
            xmlUrl = json.getString("xmlUrl");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        responseKey = key;
        new Thread() {

            @Override
            public void run() {
                parseXML();
            }
        }.start();
    }

    private void parseXML() {

        Map<String,Object> result = new TreeMap<>();

        String jsondata = "";

        // This case returns before the try, so it must send its own reply; the finally below never
        // runs for it.
        if (xmlPath == null) {
            result.put("result",0);
			jsondata = new JSONObject(result).toString();
            LuaCallManager.callLua(responseKey, jsondata);
            return;
        }

        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {

            // Keep external entities from being resolved where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            SAXParser saxParser = factory.newSAXParser();
            InputStream xmlStream;

            // An xmlUrl of "-1" marks xmlPath as an asset path opened through the AssetManager;
            // any other value, null included, treats it as a file system path.
            if (isLocalFile(xmlUrl)) {
                AssetManager asset = Cocos2dxActivity.getContext().getAssets();
                xmlStream = asset.open(xmlPath);
            } else {
                xmlStream = new FileInputStream(xmlPath);
            }

            SAXJsonParser sax = new SAXJsonParser();
            // try-with-resources closes the stream whether parsing succeeds or throws.
            try (InputStream in = xmlStream) {
                saxParser.parse(in, sax);
            }

            JSONObject json = sax.getJson();

            result.put("path",xmlPath);
            result.put("xmlData",json);
            result.put("result",1);
			jsondata = new JSONObject(result).toString();

        } catch (Exception e) {
            result.put("result",0);
			jsondata = new JSONObject(result).toString();
            e.printStackTrace();
        } finally {
            // Runs after both the success and the catch paths, so Lua gets exactly one reply,
            // carrying result 1 or 0.
            LuaCallManager.callLua(responseKey, jsondata);
        }

    }

    private boolean isLocalFile(String url) {
        return "-1".equals(url);
    }
}
