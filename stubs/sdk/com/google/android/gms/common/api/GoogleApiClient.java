/*
 * Stand-in for GoogleApiClient of Google Play services, so the app builds and runs without it.
 * It does no network work: connect and disconnect only log.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A client that only logs its APIs when it connects. */
public class GoogleApiClient {

    private static final String TAG = "GoogleApiClientStub";

    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = Collections.unmodifiableList(new ArrayList<>(apis));
    }

    public void connect() {
        Log.d(TAG, "connect " + apis);
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
    }

    /** Builds a {@link GoogleApiClient}. */
    public static final class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
