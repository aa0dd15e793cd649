/*
 * An Activity subclass that declares no members of its own, so it behaves as a plain Activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class CaptureFragmentActivity extends Activity {
}
