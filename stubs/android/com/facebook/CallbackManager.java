/* Stand-in for the Facebook SDK's CallbackManager (the real SDK can't be had here): the login, share
 * and invite stand-in screens answer through onActivityResult, and this hands that answer to the
 * callback registered for its request code. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Stand-in only: turns a screen's answer into the success result; may throw to report an error. */
    public interface ResultReader<T> {
        T read(Intent data);
    }

    private interface Delivery {
        void deliver(int resultCode, Intent data);
    }

    private final Map<Integer, Delivery> deliveries = new HashMap<Integer, Delivery>();

    /**
     * Stand-in only: registers the callback for a request code, replacing an earlier one. An
     * "error" extra -> onError, RESULT_OK -> onSuccess, any other result -> onCancel.
     */
    public <T> void register(int requestCode, final FacebookCallback<T> callback, final ResultReader<T> reader) {
        deliveries.put(requestCode, new Delivery() {
            @Override
            public void deliver(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else {
                    T result;
                    try {
                        result = reader.read(data);
                    } catch (FacebookException e) {
                        callback.onError(e);
                        return;
                    }
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** Returns whether a callback was registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Delivery delivery = deliveries.get(requestCode);
        if (delivery == null) {
            return false;
        }
        delivery.deliver(resultCode, data);
        return true;
    }
}
