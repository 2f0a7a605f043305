/*
 * Stand-in for FirebaseAnalytics of the Firebase SDK, so the app builds and runs without it.
 * It does no network work: logEvent only logs the event.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs events. */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalyticsStub";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
