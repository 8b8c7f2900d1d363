/*
 * Receives a broadcast whose extras carry an id, app name, message and package name, and posts a
 * notification that opens that package's launch activity. It does nothing if the package's
 * activity is already at the top of the running task. The numeric id is used as the notification
 * id, the channel id and the PendingIntent request code. When "repeating" and "interval" extras
 * are present, it schedules the same broadcast again with AlarmManager, and that broadcast carries
 * the same extras, so each delivery re-arms the next one.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;

public class CocosNotifyCationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 获取广播包中的内容，并显示出来
        Bundle bundle = intent.getExtras();
        // When the intent has no extras, nothing is posted and nothing is scheduled.
        if (bundle != null) {

            // is running
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is inspected, because getRunningTasks(1) returns at most one
            // entry.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if(taskInfo.size() > 0) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                String packageName = topActivity.getPackageName();
                // Returning here also skips the repeat block below, so a repeating chain ends when
                // it fires while the app is in front.
                if(packageName.equals(bundle.getCharSequence("package_name"))) {
                    // the app is running
                    Log.e("testerr:", "app is running!");
                    return;
                }
            }

            // The "id" extra must be decimal text: "7" gives notification id 7, request code 7 and
            // channel id "7". Non-numeric text throws NumberFormatException out of onReceive.
            int id = Integer.parseInt(bundle.getCharSequence("id").toString());
            PackageManager pm = context.getPackageManager();
            CharSequence packageNameExtra = bundle.getCharSequence("package_name");
            String appName = "";
            if(packageNameExtra != null)
                appName = packageNameExtra.toString();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(appName,0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final String titleContent = bundle.getCharSequence("app_name").toString();
            final String textContent = bundle.getCharSequence("msg").toString();

            Intent launchIntent = pm.getLaunchIntentForPackage(appName);
            // Below Android 12 (S), FLAG_CANCEL_CURRENT discards any earlier PendingIntent with
            // the same request code. From S on, FLAG_IMMUTABLE is used on its own instead of being
            // combined with it.
            int intent_flag = PendingIntent.FLAG_CANCEL_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                intent_flag = PendingIntent.FLAG_IMMUTABLE;
            }
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
            // instead of stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, intent_flag);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, Integer.toString(id));
            // The package's application icon is used for both the small icon and the decoded large
            // bitmap.
            notificationBuilder.setSmallIcon(appInfo.icon);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), appInfo.icon));

            notificationBuilder.setTicker(textContent);
            notificationBuilder.setContentTitle(titleContent);
            notificationBuilder.setContentText(textContent);
            notificationBuilder.setContentIntent(contentIntent);

            notificationBuilder.setNumber(1);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            Notification notification = notificationBuilder.build();
            // Visibility and category are set on the built Notification only on Lollipop and
            // later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                notification.visibility = Notification.VISIBILITY_PUBLIC;
                notification.category = Notification.CATEGORY_MESSAGE;
            }

            // Posting under an id that is already shown replaces that notification.
            mgr.notify(id, notification);

            // repeating
            if(bundle.containsKey("repeating") && bundle.containsKey("interval")) {
                // Any exception while parsing or scheduling is only logged. The chain stops, but
                // the notification already posted stays.
                try {
                    // Interval is in seconds: "60" schedules the next broadcast 60 seconds after
                    // now.
                    int interval = Integer.parseInt(bundle.getCharSequence("interval").toString());

                    // The action is the package name and the intent is limited to that package, so
                    // the same receiver path handles the repeat.
                    Intent intentRepeat = new Intent(appName);
                    intentRepeat.putExtra("msg", textContent);
                    intentRepeat.putExtra("id", String.valueOf(id));
                    intentRepeat.putExtra("app_name", titleContent);
                    intentRepeat.putExtra("package_name", appName);
                    intentRepeat.setPackage(appName);
                    intentRepeat.putExtra("repeating", "true");
                    intentRepeat.putExtra("interval", String.valueOf(interval));

                    // FLAG_UPDATE_CURRENT puts these extras into an existing matching
                    // PendingIntent. From S on, FLAG_IMMUTABLE is passed alone.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        flags = PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, id, intentRepeat, flags);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Calendar calendar = Calendar.getInstance();
                    long nowMills = System.currentTimeMillis();
                    calendar.setTimeInMillis(nowMills);
                    calendar.add(Calendar.SECOND, interval);
                    // RTC uses wall-clock time and does not wake the device. If the device is
                    // asleep, the alarm is delivered after it next wakes.
                    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), broadcast);
                } catch (Exception e) {
                    // repeating failed.
                    Log.e("NOTIFY", "repeated failed");
                }
            }
        }

    }

}
