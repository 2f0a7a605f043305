/*
 * Stand-in for Fabric of the Fabric SDK, so the app builds and runs without it.
 * It does no network work: with() only logs the kits.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Starts kits such as Crashlytics. */
public final class Fabric {

    private static final String TAG = "FabricStub";


    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getName());
        }
    }
}
