/*
 * Stand-in for Tracker of the Google Analytics SDK, so the app builds and runs without it.
 * It does no network work: it logs hits and keeps the screen name and the last hit.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Records screen names and hits. */
public class Tracker {

    private static final String TAG = "TrackerStub";

    private String screenName;
    private Map<String, String> lastHit;
    private int hitCount;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        lastHit = hit;
        hitCount++;
        Log.d(TAG, "send " + hit + " for screen " + screenName);
    }

    public String getScreenName() {
        return screenName;
    }

    /** The hit last passed to {@link #send}, or null. */
    public Map<String, String> getLastHit() {
        return lastHit;
    }

    /** How many hits were sent. */
    public int getHitCount() {
        return hitCount;
    }
}
