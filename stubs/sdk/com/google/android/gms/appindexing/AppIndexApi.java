/*
 * Stand-in for AppIndexApi of the Google App Indexing API, so the app builds and runs without
 * it. It does no network work: start and end only log the action.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Reached as {@code AppIndex.AppIndexApi}; logs started and ended actions. */
public final class AppIndexApi {

    private static final String TAG = "AppIndexApiStub";


    AppIndexApi() {
    }

    /**
     * Void here; the SDK returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
        Log.d(TAG, "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.d(TAG, "end " + action);
    }
}
