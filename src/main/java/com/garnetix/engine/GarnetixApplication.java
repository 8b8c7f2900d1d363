/*
 * Keeps the running Application in a static field and, in onCreate, hooks the SDK's activity
 * manager into the lifecycle callbacks so it tracks the front activity.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.app.Application;

import core.AppHost;

/**
 * The app's Application: it lets the SDK follow which activity is in front.
 */
public class GarnetixApplication extends Application {

    private static GarnetixApplication application;

    public static GarnetixApplication GetApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // GetApplication returns null until onCreate has run.
        application = this;
        registerActivityLifecycleCallbacks(AppHost.getInstance().getActivityManager());
    }

    public void addActivity(Activity activity) {
        AppHost.getInstance().getActivityManager().setActivity(activity);
    }
}
