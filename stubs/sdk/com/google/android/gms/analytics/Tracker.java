/*
 * Stand-in for Tracker of the Google Analytics SDK, so the app builds and runs without it.
 * It does no network work: it logs each hit with the screen name it was set to.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Logs hits under the screen name last set. */
public class Tracker {

    private static final String TAG = "TrackerStub";

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "send " + hit + " for screen " + screenName);
    }
}
