package com.garnetix.manager;

import com.garnetix.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

/**
 * Reports named steps of the SDK's flows to the server.
 */
public class TrackManager {

    public static class Event {
        private final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    public void trackEvent(final Event event) {
        JSONObject params = new JSONObject();
        try {
            params.put("event", event.name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new ApiRequest("track", params) {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.error("event " + event.name + " not tracked: " + msg);
            }
        }.connect();
    }
}
