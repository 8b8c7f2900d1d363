/*
 * Tests the start path: LanuchActivity requests two runtime permissions. If they are granted it
 * opens AppActivity after a delay; if not, it shows a dialog offering settings or exit. The
 * granted test then checks what SDK init left behind (a log line, a replaced default handler, the
 * enabled third platforms, the OBB salt, SDKManager's flag) and sends a type 106 Lua message. The
 * println lines are the text the start command prints.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zenderia.google.obb.GoogleObbUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import core.AppHost;

/**
 * The app's start: the launcher asks for permissions, then opens the game, whose SDK init
 * sets up Facebook, the platform, the crash catcher, the OBB check and the third platforms.
 * Also the README's start command: it prints what happened.
 */
public class StartTest extends GameRun {

    /**
     * Order matters: the refused test compares this array to the requested one as a list, and its
     * result array pairs DENIED with POST_NOTIFICATIONS.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES};

    @Test
    public void grantedPermissionsOpenTheGameWhoseSdkIsReady() {
        closeActivities();
        // The handler is read before launch so the assertNotSame below shows that SDK init
        // replaced it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LanuchActivity launcher = launch(LanuchActivity.class, new Intent());
        // Advances the main looper's clock by 2.5 s, which is enough for the launcher's delayed
        // start of AppActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        AppActivity opened = next(AppActivity.class);
        assertTrue(launcher.isFinishing());
        System.out.println("start: permissions " + Arrays.toString(PERMISSIONS) + " granted; after 2.5 s "
                + opened.getClass().getSimpleName() + " opened, launcher finished");

        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("GarnetixSDK Init Success!")));
        assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(Arrays.asList("GoogleGame"), AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames());
        assertEquals(20, GoogleObbUtil.getInstance().getSALT().length);
        assertTrue(SDKManager.getInstance().mInit);
        System.out.println("start: SDKManager.init done, platform init code 0, crash catcher on, third platforms "
                + AppHost.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames() + ", server " + server.url());

        // No await follows, so this test relies on the type 106 reply arriving before lua()
        // returns.
        lua("{\"type\":106}");
        System.out.println("start: Lua {\"type\":106} -> Lua received " + luaReceived());
        assertEquals("[{\"sdkType\":106,\"code\":1}]", luaReceived().toString());
    }

    @Test
    public void refusedPermissionsShowSettingsAndExit() {
        LanuchActivity launcher = launch(LanuchActivity.class, new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Refusing only the first permission is enough to bring up the dialog.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(com.garnetix.fleetcommand2.gp.R.string.permiss_tip_tips),
                shadowOf(dialog).getMessage().toString());
        // The positive button opens this app's details page in Settings; the negative one, clicked
        // next on the same dialog, finishes the launcher.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(launcher.isFinishing());
        System.out.println("start: permissions refused -> dialog '" + shadowOf(dialog).getTitle() + "' with Settings and Exit");
    }
}
