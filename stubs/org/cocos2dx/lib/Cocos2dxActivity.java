// Stand-in for the Cocos2d-x engine's activity: no GL view, no JS engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the helper is initialised here, whereas the Cocos2d-x activity also builds its GL
        // renderer at this point.
        Cocos2dxHelper.init(this);
    }

    /** There is no GL thread here: the runnable runs on the UI thread. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
