// Stand-in for the Cocos2d-x engine's Lua bridge (org.cocos2dx.lib): there is no Lua here, so each
// call is logged and kept in order, as "key|value", for a test to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionId + " <- " + value);
        calls.add(luaFunctionId + "|" + value);
        return 0;
    }
}
