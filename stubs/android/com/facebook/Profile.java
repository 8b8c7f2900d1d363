/* Stand-in for the Facebook SDK's user profile (the real SDK can't be had here): the current
 * profile is set by the login stand-in; a change is posted to the profile trackers. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private static Profile current;
    static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

    private final String id;
    private final String name;
    final String link;

    public Profile(String id, String name, String link) {
        this.id = id;
        this.name = name;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Setting the profile that is already current tells no one. */
    public static void setCurrentProfile(final Profile profile) {
        final Profile old = current;
        if (old == profile) {
            return;
        }
        current = profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ProfileTracker tracker : new ArrayList<ProfileTracker>(trackers)) {
                    tracker.onCurrentProfileChanged(old, profile);
                }
            }
        });
    }

    /**
     * The stand-in knows no more of a user than the token's id, so a missing profile is loaded
     * (later, on the main looper) with that id alone.
     */
    public static void fetchProfileForCurrentAccessToken() {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || (current != null && token.getUserId().equals(current.id))) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setCurrentProfile(new Profile(token.getUserId(), null, null));
            }
        });
    }
}
