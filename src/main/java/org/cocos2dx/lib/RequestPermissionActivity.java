/*
 * Acts as a gate before the game starts. onCreate checks the permiss list and either calls
 * enterGame at once or requests only the missing permissions. The result callback calls enterGame
 * when every result came back granted; otherwise it shows the refusal dialog, whose buttons open
 * this app's settings page or finish the activity. The openedSettings flag links that button to
 * onRestart, so the check runs again only after the settings button was used.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a subclass puts in permiss before super.onCreate, then calls
 * enterGame. A refusal shows a dialog (title, tips) that opens the app's system settings or
 * exits; coming back from the settings asks again.
 */
public class RequestPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 100;

    /**
     * Must be filled before super.onCreate runs, because requestMissing reads it there; an empty
     * list enters the game at once.
     */
    protected List<String> permiss = new ArrayList<>();
    protected String title, tips, setting, exitString;

    /**
     * Set by the settings button and cleared on the next onRestart, so other returns to this
     * screen do not ask again.
     */
    private boolean openedSettings = false;

    /**
     * Runs once every permission is granted.
     */
    public void enterGame() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMissing();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (openedSettings) {
            openedSettings = false;
            requestMissing();
        }
    }

    private void requestMissing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permiss) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            enterGame();
        } else {
            // Only the missing ones are asked for: with three listed and one already granted, the
            // request and its reply cover the other two.
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies to other request codes, such as a subclass's own requests, do not reach the
        // grant check.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back empty and counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            enterGame();
        } else {
            showRefusedDialog();
        }
    }

    private void showRefusedDialog() {
        // Not cancelable, so Back cannot dismiss it; the user must pick settings or exit.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(tips)
                .setCancelable(false)
                .setPositiveButton(setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openedSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(exitString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
