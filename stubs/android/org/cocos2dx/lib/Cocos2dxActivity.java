/* Stand-in for the Cocos2d-x engine's activity (the engine can't be had here): a plain activity
 * with an empty FrameLayout where the GL view would be, and no GL thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * Posts to the main looper, which stands in for the GL thread where Lua runs.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
