// Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib): only closeIMEKeyboard, which
// hides the soft keyboard of the running activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView {
    public static void closeIMEKeyboard() {
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        });
    }
}
