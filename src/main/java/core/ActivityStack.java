package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.utils.GarnetixString;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they last came to the front, fed by the
 * application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<>();

    public void setActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The newest open login screen, or null.
     */
    public Activity getLoginActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof OriginalLoginActivity) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Tells the user that logins keep failing and to try later.
     */
    public void onLoginRetryLimit(Activity activity) {
        AppHost.getInstance().showError(GarnetixString.login_retry_limit);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
