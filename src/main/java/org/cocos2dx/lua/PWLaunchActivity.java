/*
 * A launch screen that shows a full-screen layout, settles the phone-state permission, then opens
 * AppActivity and closes itself. onCreate schedules a permission check 200 ms later. The check
 * either goes straight on or asks for READ_PHONE_STATE under RC_BASE, and the EasyPermissions
 * callbacks for that code go on whether it is granted or denied. Every path ends in
 * readyNextScene, which lets only the first caller through and, after 300 ms, calls
 * enterAppActivity to start AppActivity, submit device activation and finish.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.selvodex.mkzy.aligames.R;
import com.selvodex.sdk.MyApplication;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PWLaunchActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    public static final int REQUEST_CODE_SCAN = 1;

    public static final int RC_CAMERA = 0x01;
    public static final int RC_READ_PHOTO = 0x02;
    public static final int RC_BASE = 0x03;

    public boolean isEnterNext = false;
    private boolean showDialog = false;


    //MARK: 防止多次外部调用
    private boolean isReadyNext = false;
    /**
     * While true, the permission is checked on every Android version; when false, Android 10 and
     * later skip straight to the next scene.
     */
    private boolean isNeedPhoneState = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this is not the root of its task, it finishes before setting a layout, so the
        // launch flow only runs when it starts a fresh task.
        if(!isTaskRoot()) {
            finish();
            return;
        }


        setContentView(R.layout.selvodex_launch_layout);

        setFullScreen();

        readyCheckPhoneStatePermissions();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readyCheckPhoneStatePermissions() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPhoneStatePermissions();
            }
        }, 200);
    }
    private void readyNextScene() {
        // One launch can reach here more than once: a grant fires onPermissionsGranted and also
        // re-runs the @AfterPermissionGranted check. So only the first call schedules the switch.
        if (isReadyNext == true) {
            return;
        }
        isReadyNext = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterAppActivity();
            }
        }, 300);

    }

    private void enterAppActivity() {
        Log.e("PWLaunchActivity", "启动一下场景");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PWLaunchActivity.this, AppActivity.class);
                PWLaunchActivity.this.startActivity(intent);
                // 提交设备激活接口；
                MyApplication app = (MyApplication) getApplication();
                app.submitDeviceActive();
                PWLaunchActivity.this.finish();

        }
        });
    }

    @Override
    public void finish() {
        super.finish();
      // Passing 0 for both animations removes the closing transition, including when onCreate
      // finishes an instance that is not the task root.
      overridePendingTransition(0, 0);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
          super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied,
        // and re-runs the @AfterPermissionGranted method for RC_BASE once it is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * Goes on at once when READ_PHONE_STATE is held; otherwise it asks for it under RC_BASE. From
     * Android 6.0 it uses the platform requestPermissions, and below that EasyPermissions with a
     * rationale text.
     */
    @AfterPermissionGranted(RC_BASE)
    private void checkPhoneStatePermissions() {
        if (isNeedPhoneState == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            readyNextScene();
            return;
        }

        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            readyNextScene();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(perms, RC_BASE);
            } else {
                EasyPermissions.requestPermissions(this, "需要读取手机的状态\n", RC_BASE, perms);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A refusal does not block launch: a denial for RC_BASE also moves on to the next scene.
        if (requestCode == RC_BASE) {
            readyNextScene();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_BASE) {
            readyNextScene();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //设置全屏
    public void setFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        // Hides the status and navigation bars and lets the layout extend under them; with
        // IMMERSIVE, a swipe from an edge brings the bars back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //全屏
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

}
