/*
 * Stand-in for GoogleAnalytics of the Google Analytics SDK, so the app builds and runs without
 * it. It does no network work; it only hands out trackers that record what they are given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/** Gives out {@link Tracker}s. */
public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Returns a new tracker; the configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
