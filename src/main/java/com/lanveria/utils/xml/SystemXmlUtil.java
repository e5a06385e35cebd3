package com.lanveria.utils.xml;

import com.lanveria.entity.utils.XmlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemXmlUtil {

    /**
     * Hands the file at xmlPath to XmlUtil, which parses it and answers the key.
     */
    public void systemXmlToJson(int key, String xmlPath) {
        JSONObject request = new JSONObject();
        try {
            request.put("xmlPath", xmlPath);
            // Not "-1": the path names a file, not an asset.
            request.put("xmlUrl", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new XmlUtil().xmlToJson(key, request.toString());
    }
}
