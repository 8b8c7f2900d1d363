package com.garnetix.manager;

import android.app.Activity;

import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.network.ApiRequest;

import org.json.JSONObject;

import core.AppHost;

/**
 * Data the game needs around payments, and game milestones reported for statistics.
 */
public class AdditionalManager {

    /**
     * Fetches the account's payment data: JSON text with "currency" and "symbol".
     */
    public void requestAdditional(Activity activity, final AdditionalHandler handler) {
        new ApiRequest("additional", new JSONObject()) {
            @Override
            public void onSuccess(JSONObject data) {
                handler.getAdditionalSuccess(data.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                handler.getAdditionalFailed();
            }
        }.connect();
    }

    public void completedTutorial(Activity activity) {
        AppHost.getInstance().getTrackManager().trackEvent(new TrackManager.Event("tutorial_completed"));
    }
}
