package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity, which no registry serves. It hands itself to
 * Cocos2dxHelper, shows the stand-in GL view and runs GL tasks on the main thread.
 */
public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        // Unlike cocos2d-x, this stub loads no native library and gives its view no renderer.
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    // There is no GL thread here: the task runs on the main thread.
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
