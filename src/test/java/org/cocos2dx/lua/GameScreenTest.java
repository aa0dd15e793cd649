/*
 * Robolectric tests of the game screen as Lua and the GL view see it: pausing and resuming the GL
 * view, orientation changes, window-size changes behind PermissionActivity.enableMultiWindow, and
 * the QR scan round trip with the camera granted or denied. Lua calls are read back through
 * Launcher.luaCalls, and frame builds camera frames for the scanner to decode.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void stoppingTheGamePausesTheGLViewAndRestartingResumesIt() throws Exception {
        ActivityController<AppActivity> game = Launcher.startGame();
        // From API 29 on the game screen does not ask for the phone state.
        assertNull(shadowOf(game.get()).getLastRequestedPermission());
        // Pause and stop must log the GL view's onPause without any onResume; restart must then
        // log onResume.
        game.pause().stop();
        assertTrue(Launcher.logged("Cocos2dxGLSurfaceView", "onPause"));
        assertFalse(Launcher.logged("Cocos2dxGLSurfaceView", "onResume"));
        game.restart();
        assertTrue(Launcher.logged("Cocos2dxGLSurfaceView", "onResume"));
    }

    @Test
    public void turningTheDeviceTellsLuaEachNewSideOnce() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the game starts so that the orientation listener finds
        // a sensor when it is enabled.
        shadowOf(sensors).addSensor(accelerometer);
        Launcher.startGame();
        // left, left again a little tilted (273 degrees, rounded to 270), right
        for (float[] reading : new float[][]{{9.8f, 0, 0}, {9.8f, 0.5f, 0}, {-9.8f, 0, 0}}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading).build());
        }
        // The second reading rounds to the same side as the first, so Lua hears each side once:
        // two calls for three readings.
        assertEquals(Arrays.asList("rotateScreenLandscapeLeft()", "rotateScreenLandscapeRight()"), Launcher.luaCalls());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void windowChangesReachLuaOnceAfterTheWaitAndWaitForResume() throws Exception {
        ActivityController<AppActivity> game = Launcher.startGame();
        // With the flag off a change reaches no Lua, and leaves no wait behind to block later ones.
        game.configurationChange();
        // Sleeping past the wait and then idling the main looper runs any delayed work, so an
        // empty list here proves nothing was sent.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launcher.luaCalls().isEmpty());
        // enableMultiWindow is static, so finally turns it off again for the tests that follow.
        PermissionActivity.enableMultiWindow = true;
        try {
            RuntimeEnvironment.setQualifiers("+land");
            game.configurationChange();
            RuntimeEnvironment.setQualifiers("+port");
            game.configurationChange();
            // Two changes in a row give no call at once and, after the wait, a single call.
            assertTrue(Launcher.luaCalls().isEmpty());
            Launcher.await(() -> !Launcher.luaCalls().isEmpty());
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("cocos2dxMultiWindowChanged(2340#1080)"), Launcher.luaCalls());

            // While the screen is paused, a change reaches no Lua even after the wait; resume then
            // delivers it as the second call.
            game.pause();
            RuntimeEnvironment.setQualifiers("+land");
            game.configurationChange();
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, Launcher.luaCalls().size());
            game.resume();
            Launcher.await(() -> Launcher.luaCalls().size() == 2);
        } finally {
            PermissionActivity.enableMultiWindow = false;
        }
    }

    @Test
    public void aScannedCodeReachesLua() throws Exception {
        AppActivity game = Launcher.startGame().get();
        // With the camera granted, scanQrCodeAction goes straight to the scanner instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppActivity.scanQrCodeAction();
        ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(PermissionActivity.REQUEST_CODE_SCAN, scan.requestCode);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The scanner's camera is read through its private field so the test can feed it preview
        // frames of its own preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-white frame holds no code, so the scanner must keep running.
        shadowOf(camera).invokePreviewCallback(frame(new BitMatrix(size.width, size.height)));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(new QRCodeWriter().encode("room 42", BarcodeFormat.QR_CODE, size.width, size.height)));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Handing the scanner's result intent back to the game makes it call Lua with the decoded
        // text.
        shadowOf(game).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(Collections.singletonList("scanQrCodeActionCallback(room 42)"), Launcher.luaCalls());
    }

    @Test
    public void withTheCameraDeniedNoScannerStarts() throws Exception {
        AppActivity game = Launcher.startGame().get();
        AppActivity.scanQrCodeAction();
        assertEquals(PermissionActivity.RC_CAMERA, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(PermissionActivity.RC_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows this toast and, as the loop below checks, starts no scanner among the
        // queued activities.
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(CaptureActivity.class.getName(), String.valueOf(next.getComponent()));
        }
    }

    /** An NV21 preview frame whose luminance is the matrix: black where it is set, white elsewhere. */
    private static byte[] frame(BitMatrix matrix) {
        int width = matrix.getWidth();
        // NV21 is a full-size luminance plane followed by interleaved chroma at half width and
        // half height, so 3/2 bytes per pixel: a 4 by 2 frame has 8 luminance bytes and 4 chroma
        // bytes.
        byte[] nv21 = new byte[width * matrix.getHeight() * 3 / 2];
        // 0x80 is neutral chroma; the luminance part is overwritten below.
        Arrays.fill(nv21, (byte) 0x80);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return nv21;
    }
}
