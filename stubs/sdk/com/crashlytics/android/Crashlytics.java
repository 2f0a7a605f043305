/*
 * Stand-in for Crashlytics of the Fabric Crashlytics SDK, so the app builds and runs without it.
 * It does no network work: it is a kit to pass to Fabric.with, and setString only logs.
 */
package com.crashlytics.android;

import android.util.Log;

/** The crash-reporting kit. */
public class Crashlytics {

    private static final String TAG = "CrashlyticsStub";

    public Crashlytics() {
    }

    /** Logs a key and value that a crash report would carry. */
    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
