/*
 * Robolectric tests of MyApplication's channel, distinct id and activation token; the token test
 * runs against ActivationServer listening on the port of the manifest's activeUrl.
 */
package com.selvodex.sdk;

import static org.junit.Assert.assertEquals;

import com.selvodex.server.ActivationServer;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lua.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void channelComesFromTheManifestAndTheDistinctIdStaysAcrossStarts() {
        assertEquals("aligames", SDKUtil.getChannelId());
        String distinctId = SDKUtil.getDistinctId();
        // Running onCreate again acts as a new start, and the id must come back from shared
        // preferences unchanged.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(distinctId, SDKUtil.getDistinctId());
    }

    @Test
    public void theLaunchActivatesTheDeviceAndKeepsTheTokenTheServerRecorded() throws Exception {
        URL activeUrl = new URL(SDKUtil.getMetaDataByKey("android.platform.activeUrl"));
        HttpServer server = ActivationServer.start(activeUrl.getPort());
        try {
            // Granting the launch screen's phone-state request starts the game and, with it, the
            // activation post.
            Launcher.answer(Launcher.launch(), true);
            Launcher.await(() -> Launcher.logged("MyApplication", "device activated"));
            HttpURLConnection connection = (HttpURLConnection) activeUrl.openConnection();
            connection.setDoOutput(true);
            // Posting the same distinct_id again makes the server answer with the token it
            // recorded for that id, which must equal the one the app kept.
            connection.getOutputStream().write(("distinct_id=" + SDKUtil.getDistinctId()).getBytes(StandardCharsets.UTF_8));
            String recorded = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(recorded, SDKUtil.getDeviceToken());
        } finally {
            // Stopped in finally so the port is free for later runs even when an assertion fails.
            server.stop(0);
        }
    }
}
