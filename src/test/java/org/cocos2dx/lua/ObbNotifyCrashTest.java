/*
 * Robolectric tests for three features: the OBB expansion-file check started by a type 7 Lua
 * message, the reminder broadcast that posts a notification and can arm the next alarm, and the
 * default uncaught-exception handler set up when AppActivity launches. putObb writes or deletes
 * the expansion file at the path Helpers derives from the package's versionCode. checkObb then
 * resets the bridge, sends the check and waits for its reply. Reminder tests send the intent built
 * by reminder() and read the shadow NotificationManager and AlarmManager. The crash test swaps the
 * JVM-wide default handler and restores it in finally.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.garnetix.fleetcommand2.gp.R;
import com.google.android.vending.expansion.downloader.Helpers;
import com.zenderia.google.obb.GoogleObbActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The OBB check and its download screen, the local notification receiver, and the
 * crash catcher SDK init turns on.
 */
public class ObbNotifyCrashTest extends GameRun {

    /** What obb.json describes: 29 bytes with this MD5. */
    private static final String OBB = "fleetcommand2 expansion data\n";

    /**
     * The Robolectric application behind every test here; the package manager, system services and
     * the started-activity queue all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null content only deletes the file. Deleting first means a null content leaves no file
     * behind from an earlier call.
     */
    private void putObb(String content) throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // getExpansionAPKFileName(app, true, version) names the main OBB for this version code,
        // and generateSaveFileName turns that name into the full storage path.
        File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, version)));
        file.delete();
        if (content != null) {
            // The OBB folder may not exist yet in a fresh Robolectric file system.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes("UTF-8"));
            }
        }
    }

    /**
     * The bridge is reset before each check, because the loop in
     * missingOrWrongObbOpensTheDownloadScreen expects exactly one reply per pass.
     */
    private String checkObb() throws Exception {
        Cocos2dxLuaJavaBridge.reset();
        lua("{\"type\":7}");
        await(() -> !luaReceived().isEmpty());
        return luaReceived().toString();
    }

    @Test
    public void rightObbLetsTheGameGo() throws Exception {
        putObb(OBB);
        // With the right file the reply is code 1, and no activity is started.
        assertEquals("[{\"sdkType\":7,\"code\":1}]", checkObb());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingOrWrongObbOpensTheDownloadScreen() throws Exception {
        // missing, one byte short, right size with other bytes
        for (String content : Arrays.asList(null, "fleetcommand2 expansion dat\n", "fleetcommand2 expansion DATA\n")) {
            // The third text has the right length and differs only in case, so only the content
            // hash can tell it apart.
            putObb(content);
            assertEquals("[{\"sdkType\":7,\"code\":0}]", checkObb());
            // getNextStartedActivity removes the intent it returns from the queue, so each pass
            // sees only its own start of the download screen.
            assertEquals(GoogleObbActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void downloadScreenReportsNoStorageRefusedDownloadAndBack() throws Exception {
        lua("{}"); // Lua's callback is known
        // With storage unmounted the screen finishes at once. The reply list below holds code 2
        // from this launch, then code 3 from the mounted launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(launch(GoogleObbActivity.class, new Intent()).isFinishing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(launch(GoogleObbActivity.class, new Intent()).isFinishing());
        assertEquals("[{\"sdkType\":7,\"code\":2}, {\"sdkType\":7,\"code\":3}]", luaReceived().toString());

        // Back while the download still runs.
        Cocos2dxLuaJavaBridge.reset();
        // Only create() runs, so the screen never reaches resume. The pause, stop and destroy at
        // the end close it before the next test.
        ActivityController<GoogleObbActivity> screen = Robolectric.buildActivity(GoogleObbActivity.class).create();
        screen.get().onBackPressed();
        settle();
        assertEquals("{\"sdkType\":7,\"code\":5}", luaReceived().get(0));
        screen.pause().stop().destroy();
    }

    /**
     * The action is the package name. The id "7" becomes the notification id that
     * getNotification(7) reads back, and every extra is sent as a string.
     */
    private Intent reminder() {
        String pkg = app.getPackageName();
        return new Intent(pkg).putExtra("id", "7").putExtra("package_name", pkg)
                .putExtra("app_name", "Security").putExtra("msg", "Your fleet is back");
    }

    @Test
    public void reminderBroadcastPostsTheNotificationAndArmsTheNext() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // now is taken before sending, so the alarm time can be checked against it with 10 s of
        // slack.
        long now = System.currentTimeMillis();
        // The interval is in seconds, since the alarm below lands 3600_000 ms after now.
        app.sendBroadcast(reminder().putExtra("repeating", "true").putExtra("interval", "3600"));
        settle();

        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Security", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fleet is back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // For example, with now = 1,000 ms the expected trigger is 3,601,000 ms, and any value
        // within 10,000 ms of it passes, which leaves time for the receiver to run.
        assertTrue(Math.abs(next.triggerAtTime - now - 3600_000) < 10_000);
        // The alarm's PendingIntent holds the same action and interval, so the next firing repeats
        // the reminder.
        Intent again = shadowOf(next.operation).getSavedIntent();
        assertEquals(app.getPackageName(), again.getAction());
        assertEquals("3600", again.getStringExtra("interval"));

        // Without repeating: the notification, no alarm.
        app.sendBroadcast(reminder());
        settle();
        // getNextScheduledAlarm above removed the first alarm, so null here means the
        // non-repeating broadcast armed none.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void noReminderWhileTheGameIsInFront() {
        // The shadow ActivityManager reports this task list; with AppActivity on top, the receiver
        // treats the game as being in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AppActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(task));
        app.sendBroadcast(reminder().putExtra("repeating", "true").putExtra("interval", "60"));
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Neither a notification nor the next alarm is made, even though this broadcast asks for
        // repeating.
        assertEquals(0, shadowOf(notifications).size());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Once the game has left the front, the same broadcast is shown.
        tasks.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        app.sendBroadcast(reminder());
        settle();
        // Exactly one notification, because the earlier broadcast left none.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // The default handler is global to the JVM, so it is saved here and restored in finally
        // for the other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
        try {
            // It is set before the game launches, so the catcher installed at launch finds it as
            // the previous handler and passes crashes on to it.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    handedOn.add(throwable);
                }
            });
            closeActivities();
            launch(AppActivity.class, new Intent());
            final IllegalStateException crash = new IllegalStateException("reactor breach");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw crash;
                }
            });
            thread.start();
            // The uncaught handler runs on the crashing thread before that thread ends, so join
            // guarantees the chain has finished before the list is checked.
            thread.join();
            assertEquals(Collections.singletonList(crash), handedOn);
            // The crash is logged under the tag GarnetixSDK at error level, with the exception's
            // message in the text.
            assertTrue(ShadowLog.getLogsForTag("GarnetixSDK").stream()
                    .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("reactor breach")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
