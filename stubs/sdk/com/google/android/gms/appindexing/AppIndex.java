/*
 * Stand-in for AppIndex of the Google App Indexing API, so the app builds and runs without it.
 * It does no network work; it only holds the API name and the shared AppIndexApi.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/** Entry point of the App Indexing stand-in. */
public final class AppIndex {

    /** The API to add to a GoogleApiClient. */
    public static final Api API = new Api("AppIndex.API");

    /** Starts and ends indexed actions. */
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
