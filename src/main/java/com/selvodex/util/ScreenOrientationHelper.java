/*
 * One shared instance turns OrientationEventListener degrees into the nearest right angle. It
 * calls the listener only when that angle differs from the last one reported, and init replaces
 * any earlier listener and its history.
 */
package com.selvodex.util;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Reports the device's orientation, rounded to 0, 90, 180 or 270, each time it changes.
 */
public class ScreenOrientationHelper {
    private static ScreenOrientationHelper instance;

    private OrientationEventListener orientationEventListener;
    /**
     * -1 matches no rounded angle, so the first known reading after init is always reported.
     */
    private int lastOrientation = -1;

    public interface ScreenOrientationChangeListener {
        void onChange(int orientation);
    }

    public static synchronized ScreenOrientationHelper getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationHelper();
        }
        return instance;
    }

    public void init(Activity activity, final ScreenOrientationChangeListener listener) {
        // A new game screen takes over from the one before.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        lastOrientation = -1;
        orientationEventListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Adding 45 before the integer division rounds to the nearest quarter turn, and %
                // 4 folds 360 back to 0: 273 gives 318 / 90 = 3, so 270; 350 gives 395 / 90 = 4,
                // so 0.
                int rounded = (orientation + 45) / 90 % 4 * 90;
                if (rounded != lastOrientation) {
                    lastOrientation = rounded;
                    listener.onChange(rounded);
                }
            }
        };
        orientationEventListener.enable();
    }
}
