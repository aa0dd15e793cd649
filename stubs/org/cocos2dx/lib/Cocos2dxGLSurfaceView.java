package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's GL view: a plain black view with no renderer. onPause and
 * onResume stop and restart its drawing and log it, tag Cocos2dxGLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static final String TAG = "Cocos2dxGLSurfaceView";

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    /**
     * Cocos2d-x pauses its renderer and GL thread here; this stub has neither.
     */
    public void onPause() {
        setWillNotDraw(true);
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        setWillNotDraw(false);
        Log.d(TAG, "onResume");
    }
}
