/*
 * Forwards each Android lifecycle callback and each activity result of the Cocos2d-x game activity
 * to the SDKManager singleton, which onCreate first initialises with this activity. On the way up
 * (create, start, restart, resume) the base class runs before the SDK. On the way down (pause,
 * stop, destroy) the SDK is told first.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity. It sets up the SDK on the main thread and hands its lifecycle and activity
 * results on to SDKManager.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init gets this activity only after super.onCreate has returned, so the SDK sees a fully
        // created Cocos2dx activity.
        SDKManager.getInstance().init(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        // The SDK hears of the pause before the base class pauses the game, the reverse of the
        // start-up order.
        SDKManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        SDKManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The SDKManager method is called onDestory as it stands.
        SDKManager.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens the SDK starts for a result answer through here, after the base class has had
        // the result.
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
