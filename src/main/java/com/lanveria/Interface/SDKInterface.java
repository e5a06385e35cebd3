/*
 * Callback contract with cancel, error and success handlers, each receiving a JSON payload.
 */
package com.lanveria.Interface;

import org.json.JSONObject;

public interface SDKInterface {
    void onCancel(JSONObject jb);

    void onError(JSONObject jb);

    void onSuccess(JSONObject jb);
}
