/*
 * Stand-in for FirebaseAnalytics of the Firebase SDK, so the app builds and runs without it.
 * It does no network work: logEvent only logs the event and keeps the last one.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Records logged events. */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalyticsStub";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private String lastEventName;
    private Bundle lastEventParams;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        lastEventName = name;
        lastEventParams = params;
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    /** The name last passed to {@link #logEvent}, or null. */
    public synchronized String getLastEventName() {
        return lastEventName;
    }

    /** The parameters last passed to {@link #logEvent}, or null. */
    public synchronized Bundle getLastEventParams() {
        return lastEventParams;
    }
}
