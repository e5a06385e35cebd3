// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the flow that
// started the activity under that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }

    // An "error" extra means onError, else RESULT_OK means onSuccess, else onCancel.
    public static <R> void deliver(FacebookCallback<R> callback, int resultCode, Intent data,
                                   Function<Intent, R> result, Function<String, FacebookException> error) {
        if (data == null) data = new Intent();
        String message = data.getStringExtra("error");
        if (message != null) {
            callback.onError(error.apply(message));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(result.apply(data));
        } else {
            callback.onCancel();
        }
    }
}
