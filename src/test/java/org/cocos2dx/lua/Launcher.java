/*
 * Test helpers that drive the app from its manifest launcher, through the permission answer, to
 * the game screen, and read the results from Robolectric's log: Lua calls and tagged messages.
 * launch, answer and startGame each build on the one before. await lets background threads finish
 * while running what they post to the main thread.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does, from the manifest's launcher, and reads what Lua receives. */
public class Launcher {

    /** The launch screen, 200 ms after it started: it has asked for READ_PHONE_STATE. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher activity, so the test follows
        // whatever activity the manifest names.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Advancing the main looper clock 200 ms runs the launch screen's delayed permission
        // request.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Answers the launch screen's permission request, waits the 300 ms and returns what it started. */
    public static Intent answer(Activity launch, boolean grant) {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        if (grant) {
            // The grant goes into the shadow application first, so a later permission check agrees
            // with the result delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        launch.onRequestPermissionsResult(PWLaunchActivity.RC_BASE, perms, new int[]{result});
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // getNextStartedActivity takes the intent off the queue, so a later call sees only what
        // was started after it.
        return shadowOf(launch).getNextStartedActivity();
    }

    /** The game screen as the launch starts it. */
    public static ActivityController<AppActivity> startGame() throws Exception {
        return Robolectric.buildActivity(AppActivity.class, answer(launch(), true)).setup();
    }

    public static List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        // Each Lua call appears as one log line under the Cocos2dxLuaJavaBridge tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    public static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 5 s for work of other threads, running what they post to the main thread. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 100 tries 50 ms apart cap the wait at 5 s, and the loop stops as soon as the condition
        // holds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
