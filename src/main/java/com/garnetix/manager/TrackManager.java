/*
 * Fire-and-forget reporting: trackEvent posts the Event's name to the "track" path and returns at
 * once; a success reply is dropped and a failure is only logged.
 */
package com.garnetix.manager;

import com.garnetix.network.ApiRequest;

import org.json.JSONObject;

import util.Logger;

/**
 * Reports named steps of the SDK's flows to the server.
 */
public class TrackManager {

    public static class Event {
        /**
         * A null name is left out of the params by ApiRequest.json.
         */
        private final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    public void trackEvent(final Event event) {
        new ApiRequest("track", ApiRequest.json("event", event.name)) {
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
