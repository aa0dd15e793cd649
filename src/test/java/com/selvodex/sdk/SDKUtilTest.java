/*
 * Robolectric tests of SDKUtil's static helpers against a launched game screen: manifest settings,
 * clipboard, network and operator, device ids, IMEI, screen type, full screen and Lua logging. The
 * tests shape system services through shadows and clear SDKUtil's cached fields (uuid, imei and
 * cmb), so a value is read again rather than taken from an earlier call.
 */
package com.selvodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.UUID;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {
    private AppActivity game;

    @Before
    public void startGame() throws Exception {
        // Every test begins with the game screen started the way the launch starts it, and the
        // tests then adjust its services.
        game = Launcher.startGame().get();
    }

    @Test
    public void settingsComeFromTheManifest() {
        assertEquals("aligames", SDKUtil.getPlatformSdkName());
        assertEquals("aligames", SDKUtil.getPlatformName());
        assertEquals("1.0.0", SDKUtil.getPackVer());
        assertEquals("YOUR_VERSION_URL", SDKUtil.getVersionUrl());
        assertEquals("aligames_back", SDKUtil.getBackPackId());
        assertEquals("YOUR_SHARESDK_KEY_SECRET", SDKUtil.getShareSDKKeySecret());
        assertEquals("YOUR_WECHAT_APP_ID", SDKUtil.getWechatAppId());
        assertEquals("YOUR_WECHAT_KEY_SECRET", SDKUtil.getWechatSecret());
        assertEquals("YOUR_QQ_APP_ID", SDKUtil.getQQAppId());
        assertEquals("YOUR_QQ_KEY", SDKUtil.getQQKey());
        assertEquals("1001", SDKUtil.getMetaDataByKey("game.pack.id"));
        assertEquals("2.4", SDKUtil.getMetaDataByKey("android.max_aspect"));
        // A key missing from the meta-data gives "0", not null or an empty string.
        assertEquals("0", SDKUtil.getMetaDataByKey("no.such.key"));
        assertEquals("1.0.0", SDKUtil.getAppVersion());
        assertEquals("com.selvodex.mkzy.aligames", SDKUtil.getPackageName());
        assertEquals("en-US", SDKUtil.getLanguageLocation());
    }

    @Test
    public void clipboardGivesBackTheTextAndEmptyWithout() {
        // With cmb cleared, getClipText gives "", and setClipText still stores text that reads
        // back unchanged.
        SDKUtil.cmb = null;
        assertEquals("", SDKUtil.getClipText());
        SDKUtil.setClipText("邀请码 42");
        assertEquals("邀请码 42", SDKUtil.getClipText());
    }

    @Test
    public void networkStatusIsNoneMobileOrWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives "0", a connected mobile network "1", and a connected Wi-Fi
        // network "2".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("0", SDKUtil.getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", SDKUtil.getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("2", SDKUtil.getNetworkStatus());
    }

    @Test
    public void deviceInfoNamesTheOperatorOrNone() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // An operator code the mapping knows is named after op:, and one it does not know gives
        // none; the other fields come straight from Build.
        shadowOf(telephony).setSimOperator("46001");
        assertEquals("osversion:" + Build.VERSION.RELEASE + ";manufacturer:" + Build.MANUFACTURER + ";brand:" + Build.BRAND
                + ";cpuabi:" + Build.CPU_ABI + ";devicetype:" + Build.MODEL + ";op:联通", SDKUtil.getDeviceInfo());
        shadowOf(telephony).setSimOperator("99999");
        assertTrue(SDKUtil.getDeviceInfo().endsWith(";op:none"));
    }

    @Test
    public void deviceUuidIsKeptAcrossStartsAndTheFixedAndroidIdReplaced() {
        // With this particular android_id in settings, getDeviceUUID must return something else,
        // and that value must parse as a UUID.
        Settings.System.putString(game.getContentResolver(), "android_id", "9774d56d682e549c");
        // Clearing the cached uuid forces getDeviceUUID to read or make it again; the second clear
        // shows the first value was stored, not just cached.
        SDKUtil.uuid = null;
        String uuid = SDKUtil.getDeviceUUID();
        assertNotEquals("9774d56d682e549c", uuid);
        UUID.fromString(uuid);
        SDKUtil.uuid = null;
        assertEquals(uuid, SDKUtil.getDeviceUUID());

        // The -1 limit keeps trailing empty fields, so the count stays 5 even when the last field
        // is empty.
        String[] info = SDKUtil.getAndroidInfo().split(",", -1);
        assertEquals(5, info.length);
        assertEquals(uuid, info[1]);
        assertEquals(SDKUtil.getIMEI(game), info[2]);
        assertEquals(SDKUtil.getDistinctId(), info[4]);
    }

    @Test
    public void imeiIsTheDeviceIdBelowApi29WithThePhoneStateGranted() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT and the imei cache are static and shared by all tests, so finally restores them.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Below API 29 with READ_PHONE_STATE granted, getIMEI must return the telephony device
            // id.
            shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
            ReflectionHelpers.setStaticField(SDKUtil.class, "imei", null);
            assertEquals("861234567890123", SDKUtil.getIMEI(game));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(SDKUtil.class, "imei", null);
        }
    }

    @Test
    public void screenTypeIsOneOnANotchButZeroInMultiWindow() {
        assertEquals("0", SDKUtil.getScreenType());
        // The notch feature makes the type "1", and multi-window mode turns it back to "0" even
        // with the feature present.
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("1", SDKUtil.getScreenType());
        shadowOf(game).setInMultiWindowMode(true);
        assertEquals("0", SDKUtil.getScreenType());
    }

    @Test
    public void setFullScreenHidesTheBarsOfTheGameScreen() {
        SDKUtil.setFullScreen();
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Masked to the three immersive flags so that other flags on the decor view do not affect
        // the check.
        assertEquals(immersive, game.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void printMsgLogsForLua() {
        SDKUtil.printMsg("hello");
        // printMsg logs under the tag "Lua msg", with the text prefixed by "lua msg:" and three
        // spaces.
        assertTrue(Launcher.logged("Lua msg", "lua msg:   hello"));
    }
}
