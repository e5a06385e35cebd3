// Stand-in for the Facebook SDK's dialog: show starts the Facebook app's activity for a result,
// whose outcome comes back through the CallbackManager under the dialog's request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public abstract class FacebookDialog<CONTENT, RESULT> {
    private final Activity activity;
    private final String action;
    private final int requestCode;

    protected FacebookDialog(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, (resultCode, data) ->
                CallbackManager.deliver(callback, resultCode, data, this::parseResult, FacebookException::new));
    }

    // The Facebook app is taken to be installed.
    public boolean canShow(CONTENT content) {
        return true;
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(action).setPackage("com.facebook.katana");
        putContent(intent, content);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT parseResult(Intent data);
}
