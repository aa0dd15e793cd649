package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's helper: it keeps the running engine activity.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;

    /**
     * Unlike cocos2d-x, init only stores the activity.
     */
    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }
}
