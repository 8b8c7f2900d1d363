/*
 * Launch screen that fills the permission list and dialog strings inherited from
 * RequestPermissionActivity, then shows the start layout. enterGame moves on to AppActivity after
 * a delay, and onDestroy cancels that move if it has not run yet.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.garnetix.fleetcommand2.gp.R;

import org.cocos2dx.lib.RequestPermissionActivity;

public class LanuchActivity extends RequestPermissionActivity {

    /**
     * This Handler uses the looper of the thread that constructs the activity, so the delayed
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Below Android 13 (TIRAMISU), storage read and write permissions are requested. From 13
        // on, notification posting and media-image reading are requested instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permiss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permiss.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }else {
            permiss.add(Manifest.permission.POST_NOTIFICATIONS);
            permiss.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        // These fields are set before super.onCreate runs, so any use of them during the base
        // class's onCreate sees these values.
        title = getString(R.string.permiss_tip_title);
        tips = getString(R.string.permiss_tip_tips);
        setting = getString(R.string.permiss_tip_setting);
        exitString = getString(R.string.permiss_tip_exitString);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
    }

    @Override
    public void enterGame() {


        Runnable openGame = new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(LanuchActivity.this, AppActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // Opens AppActivity after 2500 ms and finishes, so Back does not return here. Leaving
        // before then cancels it.
        handler.postDelayed(openGame,2500);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including
        // openGame.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
