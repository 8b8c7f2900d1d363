/* Stand-in for the Facebook SDK's Graph API request (Facebook's servers can't be reached here): it
 * answers from the signed-in profile, on the main looper. "me" gives the asked "fields" (id, name,
 * link) of the current profile; the friends list is empty. Without a token or profile: an error. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
        this.token = token;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                // The SDK needs only a token, but here a request also fails while no current
                // profile is set.
                boolean signedIn = token != null && profile != null;
                GraphResponse response = new GraphResponse(signedIn ? null : new FacebookException("no signed-in user"));
                if (meCallback != null) {
                    meCallback.onCompleted(signedIn ? me(profile) : null, response);
                } else {
                    // The friends list is always empty here, whatever the SDK would return.
                    friendsCallback.onCompleted(signedIn ? new JSONArray() : null, response);
                }
            }
        });
    }

    private JSONObject me(Profile profile) {
        JSONObject me = new JSONObject();
        try {
            // Asked-for fields other than id, name and link are left out of the answer, not
            // fetched.
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.putOpt(field, profile.getId());
                } else if (field.equals("name")) {
                    me.putOpt(field, profile.getName());
                } else if (field.equals("link")) {
                    me.putOpt(field, profile.link);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return me;
    }
}
