/*
 * A Cocos2d-x host activity that asks for runtime permissions through EasyPermissions. Once camera
 * access is held it opens the ZXing CaptureActivity to scan a code and passes the scan text to the
 * SDKSelvoDex singleton. It also reports the window size to the Lua function
 * cocos2dxMultiWindowChanged. onConfigurationChanged records the size, and a background thread
 * waits 400 ms so that a burst of changes merges into one update, which runMultiWindowChanging
 * posts to the GL thread. The pause and resume callbacks keep isPauseGLView current, so a change
 * that arrives while paused is held until onResume.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.selvodex.sdk.SDKSelvoDex;
import com.selvodex.sdk.SDKUtil;
import com.selvodex.util.ScreenOrientationHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends Cocos2dxActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * 请求权限码
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 10000;

    //请求状态码
    public static final int REQUEST_CODE_SCAN = 1;


    public static final int RC_CAMERA = 0x01;
    public static final int RC_READ_PHOTO = 0x02;
    public static final int RC_BASE = 0x03;

    // 是否开启多窗口模式
    public static boolean enableMultiWindow = false;
    private boolean lastMultiWindowStatus;

    //权限列表
    List<String> mPermissionList = new ArrayList<>();

    /**
     * These are written on the main thread and read later on the GL thread, so the size sent to
     * Lua is whichever one was recorded last.
     */
    private int lastMultiWindowWidth = 0;
    private int lastMultiWindowHeight = 0;

    /**
     * This is set in onPause and cleared in onResume and onRestart. While it is set, size updates
     * are not sent; reConfigCocos2dxView marks them for onResume, which recomputes the size from
     * fresh metrics.
     */
    private boolean isPauseGLView = false;
    private boolean reConfigCocos2dxView = false;

    /**
     * cocos2dx 视图重新布局频繁 合并到同一线程 降低连续频繁多次布局刷新
     */
    private volatile boolean windowChanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPauseGLView = false;
        if (reConfigCocos2dxView) {
            reConfigCocos2dxView = false;
            cocos2dxMultiWindowChanged();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        isPauseGLView = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // isInMultiWindowMode exists only from Android 7.0 (API 24), so older devices are recorded
        // as not in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lastMultiWindowStatus = isInMultiWindowMode();
        } else {
            lastMultiWindowStatus = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This pairs with onStop: the GL surface is paused while the activity is stopped and
        // resumed when it restarts.
        getGLSurfaceView().onResume();
        isPauseGLView = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        getGLSurfaceView().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * From Android 10 no request is made at all. Below that, READ_PHONE_STATE is requested under
     * RC_BASE only when missing, and a denial is ignored in onPermissionsDenied.
     */
    @AfterPermissionGranted(RC_BASE)
    protected void checkPhoneStatePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要读取手机状态才能使用", RC_BASE, perms);
        }
    }

    /**
     * Both storage permissions are requested together under RC_READ_PHOTO unless all are held;
     * this class takes no further action on grant or denial.
     */
    @AfterPermissionGranted(RC_READ_PHOTO)
    private void checkExternalStoragePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要使用相机权限", RC_READ_PHOTO, perms);
        }
    }

    /**
     * The scanner opens straight away when CAMERA is held. Otherwise CAMERA is requested under
     * RC_CAMERA, and onPermissionsGranted opens the scanner once it is granted.
     */
    @AfterPermissionGranted(RC_CAMERA)
    protected void checkCameraPermissions() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(this, "扫码需要用到拍摄权限", RC_CAMERA, perms);
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        this.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    private void cocos2dxMultiWindowChanged() {
        // While paused, only note that a refresh is owed; onResume calls back into this method.
        if (isPauseGLView) {
            reConfigCocos2dxView = true;
            return;
        }

        WindowManager windowManager = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        SDKUtil.getScreenType();
        // In full-window mode the real display size replaces the app-area size and is ordered
        // landscape, larger side first: a real 1080x2340 screen becomes width 2340 and height
        // 1080. In multi-window mode the app-area size is kept as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
                int maxAxis = Math.max(width, height);
                int minAxis = Math.min(width, height);
                width = maxAxis;
                height = minAxis;
            }
        }


        // The size is stored before the debounce check, so a pending send picks up the newest size
        // even when this call starts no thread.
        lastMultiWindowWidth = width;
        lastMultiWindowHeight = height;

        // This merges bursts of changes: while a send is pending, later calls only update the
        // stored size. For example, three changes within 400 ms start one thread, and Lua gets one
        // call with the last size.
        if (windowChanging) {
            return;
        }

        windowChanging = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 400 ms off the main thread; an interrupt only cuts the wait short.
                    Thread.sleep(200 * 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Back on the main thread, where onPause and onResume set the flags it reads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runMultiWindowChanging();
                    }
                });
            }
        });
        thread.start();
    }

    private void runMultiWindowChanging() {
        // Each early exit clears windowChanging; if it stayed set, later size changes would never
        // start another send.
        if (isPauseGLView) {
            reConfigCocos2dxView = true;
            windowChanging = false;
            return;
        }

        // With multi-window support switched off, the size is dropped, not held for later.
        if (enableMultiWindow == false) {
            windowChanging = false;
            return;
        }

        // The argument is width and height joined by '#', e.g. "2340#1080". windowChanging is
        // cleared only after the Lua call, so a second send cannot start while this one is still
        // queued.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("cocos2dxMultiWindowChanged",
                        lastMultiWindowWidth + "#" + lastMultiWindowHeight);
                windowChanging = false;
            }
        });
    }

    @Override //设备旋转时，操作内容
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // From Android 7.0 every configuration change, rotation included, is treated as a possible
        // size change; older versions send nothing from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cocos2dxMultiWindowChanged();
            lastMultiWindowStatus = isInMultiWindowMode();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_CAMERA) {
            startScan();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
            // Denials for RC_BASE or RC_READ_PHOTO are ignored; only a camera denial tells the
            // user, with a short toast.
            if (requestCode == RC_BASE) {
            } else if (requestCode == RC_CAMERA) {
                Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_SCAN) {
                    String result = data.getStringExtra("SCAN_RESULT");
                    SDKSelvoDex.getInstance().scanQrCodeActionCallback(result);
                }
            }
        }
    }

    //监听屏幕旋转状态
    protected void listenScreen(){
        // Only 270 and 90 reach Lua, as rotateScreenLandscapeLeft and rotateScreenLandscapeRight
        // with an empty argument; any other value is ignored.
        ScreenOrientationHelper.getInstance().init(this, new ScreenOrientationHelper.ScreenOrientationChangeListener() {
            @Override
            public void onChange(int orientation) {
                if (orientation == 270) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("rotateScreenLandscapeLeft", "");
                } else if (orientation == 90) {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("rotateScreenLandscapeRight", "");
                }

            }
        });
    }
}
