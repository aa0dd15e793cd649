/*
 * Decides whether the screen has a notch by trying several vendor-specific checks, each through
 * reflection on a hidden class or through a declared system feature; any one returning true is
 * enough. A failure inside a check is logged and counts as no notch. Below Android P, a screen
 * whose long side is at least twice its short side also counts as notched.
 */
package com.selvodex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenNotchUtil {
    //是否有刘海屏
    public static boolean hasNotchScreen(Activity activity) {
        // The checks short-circuit left to right, so later checks are skipped once one succeeds.
        // The first check reads its property only when the manufacturer matches.
        if (hasNotchAtXiaomi("ro.miui.notch",activity) == 1 || hasNotchAtHuawei(activity) || hasNotchAtOPPO(activity) ||
                hasNotchAtVivo(activity)) {
            return true;
        }
        // below Android P, treat a very tall aspect ratio as a notch screen
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Both ratios are computed so that orientation does not matter. For example, 1080x2160
            // gives b = 2.0 and counts as notched, while 1080x1920 gives about 1.78 and does not.
            float a = outMetrics.widthPixels*1.0f/outMetrics.heightPixels;
            float b = outMetrics.heightPixels*1.0f/outMetrics.widthPixels;
            return a >= 2f || b >= 2f;
        }
        return  false;
    }

    //判断小米是否有刘海屏
    public static int hasNotchAtXiaomi(String key, Activity context){
        // Reads the integer system property named by key through the hidden
        // SystemProperties.getInt, defaulting to 0; the caller treats 1 as notched. Any other
        // manufacturer, or any reflection failure, gives 0.
        int result = 0;
        if (isXiaomi()) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("getInt", String.class, int.class);
                result = (int) get.invoke(SystemProperties, key, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //判断VIVO是否有刘海屏
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角
    /**
     * Calls the vendor class's static isFeatureSupport with the notch flag. If the class or method
     * is missing, or the call throws, the result stays false, and the finally block logs the
     * result on every path.
     */
    public static boolean hasNotchAtVivo(Context context){
        boolean result = false;
        try {
            Class FtFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            result = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure counts as no notch
        }finally {
            Log.e("App","VIVO屏幕"+result);
        }
        return result;
    }

    //判断OPPO是否有刘海屏
    public static boolean hasNotchAtOPPO(Context context){
        // Needs no reflection: the answer is whether the package manager declares this vendor
        // feature name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //判断华为是否有刘海屏
    public static boolean hasNotchAtHuawei(Context context){
        // Invokes a static no-argument vendor method, and any failure leaves the result false.
        // Because the return sits in finally, any error thrown in the try, even one not caught
        // above, is dropped and the current result is returned.
        boolean result = false;
        try {
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (boolean) method.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            return result;
        }
    }

    //判断是否为小米
    public static boolean isXiaomi(){
        // Exact, case-sensitive match on Build.MANUFACTURER, so a value with different casing does
        // not count.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
