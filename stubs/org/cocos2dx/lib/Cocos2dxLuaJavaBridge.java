package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x Lua VM's bridge: in place of calling the Lua global function it
 * logs the function's name and its argument, tag Cocos2dxLuaJavaBridge, so a run can read what
 * Lua receives.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Native in cocos2d-x, returning an int; here void.
     */
    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
    }
}
