/*
 * Stand-in for Api of Google Play services, so the app builds and runs without it.
 * It does no network work; it only names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

/** Names an API to add to a {@link GoogleApiClient}. */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
