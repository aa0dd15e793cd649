/*
 * Launches the app as on a device, prints its log to standard output, and waits for
 * MyApplication's first log line, whether activation succeeded or failed. It then prints the game
 * screen and the token, which stays "" after a failed activation.
 */
package org.cocos2dx.lua;

import com.selvodex.sdk.SDKUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher, READ_PHONE_STATE granted, then
 * the game screen, with the app's log on standard output. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity game = Launcher.startGame().get();
        Launcher.await(() -> !ShadowLog.getLogsForTag("MyApplication").isEmpty());
        System.out.println("game screen: " + game.getLocalClassName() + ", device token: " + SDKUtil.getDeviceToken());
    }
}
