// Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine here, so it
// logs each script it would run, which is what the game's scripts would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Unlike Cocos2d-x's native version, returns no int.
     */
    public static void evalString(String value) {
        Log.d(TAG, value);
    }
}
