package com.lanveria.entity.luaManager;

import com.lanveria.luaCall.LuaCall;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The bridge between Lua and Java: Lua calls callJava with a handler method's name, and Java
 * answers through callLua.
 */
public class LuaCallManager {
    private static volatile LuaCallManager INSTANCE = null;
    private LuaCall mHandler;

    private LuaCallManager() {
    }

    public static LuaCallManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LuaCallManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LuaCallManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setHandler(LuaCall handler) {
        this.mHandler = handler;
    }

    /**
     * Called by the engine's Lua bridge. Runs the handler's public method(int, String) of that
     * name; an unknown method is logged.
     */
    public static void callJava(String method, int callbackKey, String json) {
        LuaCall handler = getInstance().mHandler;
        try {
            handler.getClass().getMethod(method, int.class, String.class).invoke(handler, callbackKey, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands value to the Lua function registered under key, on the GL thread.
     */
    public static void callLua(final int key, final String value) {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(key, value);
            }
        });
    }
}
