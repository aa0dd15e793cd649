/*
 * Robolectric tests of the launch screen. It shows its colour, asks for READ_PHONE_STATE, starts
 * the game screen once whether the answer is grant or denial, finishes, and leaves activation to
 * fail without a server. A launch screen that is not the task root finishes without asking.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.selvodex.sdk.SDKUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchAsksForPhoneStateThenStartsTheGameOnceOnGrantOrDenial() throws Exception {
        String token = SDKUtil.getDeviceToken();
        for (boolean grant : new boolean[]{true, false}) {
            // Denying at the top of each round undoes the grant from the first round, so both
            // rounds start without the permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
            // Clearing the log makes the failure check below see only this round's lines.
            ShadowLog.clear();
            Activity launch = Launcher.launch();
            // selvodex_launch_layout: one full-screen view of a solid colour
            assertEquals(0xFF1B2A49, ((ColorDrawable) shadowOf(launch).getContentView().getBackground()).getColor());
            ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
            assertEquals(PWLaunchActivity.RC_BASE, request.requestCode);
            assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

            Intent started = Launcher.answer(launch, grant);
            assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
            // once: what else it started is the permission request, which names no activity
            for (Intent next; (next = shadowOf(launch).getNextStartedActivity()) != null; ) {
                assertNull(next.getComponent());
            }
            assertTrue(launch.isFinishing());
            // submitDeviceActive ran: with no activation server here it logs its failure.
            Launcher.await(() -> Launcher.logged("MyApplication", "device activation failed"));
            // A failed activation leaves the token as it was before the test.
            assertEquals(token, SDKUtil.getDeviceToken());
        }
    }

    @Test
    public void aLaunchScreenThatIsNotTheTaskRootFinishesAtOnce() {
        ActivityController<PWLaunchActivity> controller = Robolectric.buildActivity(PWLaunchActivity.class);
        // Set before create so that it already holds when the launch screen starts.
        shadowOf(controller.get()).setIsTaskRoot(false);
        PWLaunchActivity launch = controller.create().get();
        // Advancing the clock 200 ms, as launch does, gives a delayed permission request its
        // chance to run, so the null below means none was made.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getLastRequestedPermission());
    }
}
