/* Stand-in for the Facebook SDK's profile tracker (the real SDK can't be had here): tracking starts
 * when it is made and Profile posts each change of the current profile to it. */
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        Profile.trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.trackers.remove(this);
    }
}
