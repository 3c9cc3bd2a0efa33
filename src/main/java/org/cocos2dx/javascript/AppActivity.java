/*
 * Runs the game's Cocos activity and passes each lifecycle step, activity result and new intent on
 * to the MkSdk singleton. In every override the engine's super call runs first and MkSdk's call
 * second. The only state shared with other code is the static instance, which MkSdk.init already
 * finds set.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.MkFramework.MkSdk;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It hands its lifecycle, activity results and new intents to MkSdk.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until the first onCreate; each later onCreate replaces it.
     */
    private static AppActivity instance;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before MkSdk.init, which reads the channel through getInstance().
        instance = this;
        MkSdk.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MkSdk.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MkSdk.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MkSdk.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MkSdk.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MkSdk.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MkSdk.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results come back this way, such as the QQ result that LoginTest answers through
        // receiveResult.
        MkSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When AppActivity is already running, the WeChat token extras from WXEntryActivity arrive
        // here, as app.newIntent delivers them in LoginTest.
        MkSdk.getInstance().onNewIntent(intent);
    }
}
