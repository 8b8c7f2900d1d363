/*
 * Holds one process-wide platform object that owns an event bus, the managers and the
 * third-platform manager, all created with it. init records the game activity, creates the object
 * if needed, builds the third platforms from the run config and reports an error code to the
 * callback; release tears the platforms down and clears the singleton. The lifecycle methods turn
 * calls from the game activity into events on the bus, except resume, which resets the
 * front-activity holder.
 */
package com.garnetix.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnetix.engine.manager.impl.TppManagerImpl;
import com.garnetix.engine.thirdplatform.ThirdPlatformManager;
import com.garnetix.event.EventBus;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.manager.AdditionalManager;
import com.garnetix.manager.ExceptionManager;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.manager.UserManager;

import core.AppHost;
import util.Logger;

/**
 * The SDK's entry point: set up once from the game activity, it owns the event bus, the managers
 * and the third platforms, and hands the activity's lifecycle and results on to them.
 */
public class GarnetixPlatform {

    public interface PlatformInitCompleteCallback {
        void onPlatformInitComplete(int errorCode);
    }

    /**
     * Created lazily by getInstance and cleared by release; every field below is built with it, so
     * a release followed by init gives fresh managers and a fresh bus.
     */
    private static GarnetixPlatform instance;

    private final EventBus eventBus = new EventBus();
    private final ThirdPlatformManager thirdPlatformManager = new ThirdPlatformManager();
    private final UserManager userManager = new UserManager();
    /**
     * Declared as the third-party-aware payment manager; getPaymentManager hands it out under the
     * PaymentManager interface.
     */
    private final TppManagerImpl paymentManager = new TppManagerImpl();
    private final AdditionalManager additionalManager = new AdditionalManager();
    private final InviteManager inviteManager = new InviteManager();
    private final ExceptionManager exceptionManager = new ExceptionManager();
    private final TrackManager trackManager = new TrackManager();

    /**
     * Error code 0 when the config was read and every configured platform was created, else 1.
     */
    public static void init(Activity activity, PlatformInitCompleteCallback callback) {
        // Recorded first, so onActivityResume has an activity to restore even if platform setup
        // fails.
        AppHost.getInstance().setMainActivity(activity);
        int errorCode = 0;
        try {
            getInstance(activity).thirdPlatformManager.init(GarnetixRunConfig.getInstance(activity));
        } catch (RuntimeException e) {
            Logger.error("platform init failed: " + e.getMessage());
            errorCode = 1;
        }
        // Called synchronously on the caller's thread, once per init, whatever the outcome.
        callback.onPlatformInitComplete(errorCode);
    }

    /**
     * The context is not used; the same instance comes back until release.
     */
    public static synchronized GarnetixPlatform getInstance(Context context) {
        if (instance == null) {
            instance = new GarnetixPlatform();
        }
        return instance;
    }

    /**
     * Drops the platforms, managers and bus; the next init starts afresh.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.thirdPlatformManager.release();
            instance = null;
        }
    }

    public void onActivityStart() {
        eventBus.post(new ActivityStartEvent());
    }

    public void onActivityStop() {
        eventBus.post(new ActivityStopEvent());
    }

    /**
     * The game activity is in front again.
     */
    public void onActivityResume() {
        // Points the front-activity holder back at the game activity stored by init, after another
        // activity may have been in front.
        AppHost.getInstance().getActivityHolder().setActivity(AppHost.getInstance().getMainActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        eventBus.post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ThirdPlatformManager getThirdPlatformManager() {
        return thirdPlatformManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public AdditionalManager getAdditionalManager() {
        return additionalManager;
    }

    public InviteManager getInviteManager() {
        return inviteManager;
    }

    public ExceptionManager getExceptionManager() {
        return exceptionManager;
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }
}
