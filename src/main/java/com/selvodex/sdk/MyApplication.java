/*
 * Sets up process-wide state when the app starts. onCreate gives the application context to the
 * SDKSelvoDex singleton, reads the channel from manifest meta-data, and loads or creates the
 * install's distinct id in shared preferences. Later, submitDeviceActive sends that channel and
 * id, with the package, version name, model and OS release, as a form POST from a background
 * thread, and stores the answer in the static token. All three values are statics read by the
 * getters, so they hold "" until onCreate has run. submitDeviceActive must come after onCreate for
 * its form to carry them.
 */
package com.selvodex.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The application named in the manifest: it gives its context to SDKSelvoDex and keeps the
 * channel, this install's distinct id and the device token that the activation answers.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    private static String channelName = "";
    private static String distinctId = "";
    /**
     * Volatile because the activation thread writes it while other threads read it through
     * getDeviceToken; without it, a reader could keep seeing the old value.
     */
    private static volatile String deviceToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        SDKSelvoDex.getInstance().setContext(getApplicationContext());
        channelName = SDKUtil.getMetaDataByKey("android.platform.channel", this);

        // Made on the first launch and kept, so every later launch returns the same id.
        SharedPreferences sharedPreferences = getSharedPreferences("distinct_id.xml", MODE_PRIVATE);
        // The null default tells a first launch apart, because a stored id is never null.
        distinctId = sharedPreferences.getString("distinct_id", null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before onCreate returns and a
            // restart reads it back.
            sharedPreferences.edit().putString("distinct_id", distinctId).commit();
        }
    }

    public static String getChannelName() {
        return channelName;
    }

    public static String getDistinctId() {
        return distinctId;
    }

    /**
     * "" until an activation has been answered.
     */
    public static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Posts the activation to the URL in meta-data android.platform.activeUrl on a background
     * thread. The body of a 200 answer is this device's token; a failure is logged and leaves the
     * token as it was.
     */
    public void submitDeviceActive() {
        final String activeUrl = SDKUtil.getMetaDataByKey("android.platform.activeUrl", this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    String form = "channel=" + URLEncoder.encode(channelName, "UTF-8")
                            + "&distinct_id=" + URLEncoder.encode(distinctId, "UTF-8")
                            + "&package=" + URLEncoder.encode(getPackageName(), "UTF-8")
                            + "&version=" + URLEncoder.encode(version, "UTF-8")
                            + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                            + "&os=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(activeUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode completes the request and blocks this background thread
                    // until the status arrives.
                    int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        // Only the first line of the body is kept; an empty body makes readLine
                        // return null, and that null becomes the token.
                        deviceToken = reader.readLine();
                        reader.close();
                        Log.i(TAG, "device activated");
                    } else {
                        Log.e(TAG, "device activation failed: HTTP " + status);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "device activation failed", e);
                }
            }
        }).start();
    }
}
