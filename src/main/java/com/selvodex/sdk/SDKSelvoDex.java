/*
 * Holds one lazily created instance that keeps the application context set by
 * MyApplication.onCreate, and forwards a scan result to the Lua global function
 * scanQrCodeActionCallback.
 */
package com.selvodex.sdk;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Keeps the application context and hands the SDK's answers to Lua.
 */
public class SDKSelvoDex {
    private static SDKSelvoDex instance;

    private Context context;

    /**
     * Synchronized so that two threads calling it at once cannot each make an instance.
     */
    public static synchronized SDKSelvoDex getInstance() {
        if (instance == null) {
            instance = new SDKSelvoDex();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    //扫码结果回调给Lua
    public void scanQrCodeActionCallback(final String result) {
        ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread through runOnGLThread, so the caller may be on any thread.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("scanQrCodeActionCallback", result);
            }
        });
    }
}
