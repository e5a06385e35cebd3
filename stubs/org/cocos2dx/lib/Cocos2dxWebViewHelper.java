// Stand-in for the Cocos2d-x engine's web view helper (org.cocos2dx.lib): there are no engine web
// views here, so each call is kept in order for a test to read. A test sets which web view shows
// and what the engine's JS callback answers.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxWebViewHelper {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static int showWebIndex = -1;
    public static String jsCallbackAnswer;

    public static int getShowWebIndex() {
        return showWebIndex;
    }

    public static void onSoftInputOpen(int index, int keyboardHeight) {
        calls.add("onSoftInputOpen " + index + " " + keyboardHeight);
    }

    public static void onSoftInputClose(int index, int width, int height) {
        calls.add("onSoftInputClose " + index + " " + width + " " + height);
    }

    public static void setNativeRect(int index, int left, int top) {
        calls.add("setNativeRect " + index + " " + left + " " + top);
    }

    public static String _onJsCallback(int index, String data) {
        calls.add("_onJsCallback " + index + " " + data);
        return jsCallbackAnswer;
    }
}
