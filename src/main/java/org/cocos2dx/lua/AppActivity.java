/*
 * The Cocos2d-x game activity. On create it starts screen listening and the phone-state permission
 * check it inherits from PermissionActivity, and its static scanQrCodeAction lets Lua start the
 * camera-permission check that leads to scanning.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game screen that the launch starts.
 */
public class AppActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listenScreen();
        checkPhoneStatePermissions();
    }

    // Called by the Lua scripts. The scanned text comes back to Lua as scanQrCodeActionCallback.
    public static void scanQrCodeAction() {
        // The cast assumes the activity Cocos2dxHelper holds is this game screen.
        final AppActivity activity = (AppActivity) Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.checkCameraPermissions();
            }
        });
    }
}
