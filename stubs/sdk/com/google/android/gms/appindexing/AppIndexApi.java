/*
 * Stand-in for AppIndexApi of the Google App Indexing API, so the app builds and runs without
 * it. It does no network work: start and end only log and remember the action.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Reached as {@code AppIndex.AppIndexApi}; records started and ended actions. */
public final class AppIndexApi {

    private static final String TAG = "AppIndexApiStub";

    private Action lastStarted;
    private Action lastEnded;

    AppIndexApi() {
    }

    public synchronized void start(GoogleApiClient client, Action action) {
        lastStarted = action;
        Log.d(TAG, "start " + action.getType());
    }

    public synchronized void end(GoogleApiClient client, Action action) {
        lastEnded = action;
        Log.d(TAG, "end " + action.getType());
    }

    /** The action last passed to {@link #start}, or null. */
    public synchronized Action getLastStarted() {
        return lastStarted;
    }

    /** The action last passed to {@link #end}, or null. */
    public synchronized Action getLastEnded() {
        return lastEnded;
    }
}
