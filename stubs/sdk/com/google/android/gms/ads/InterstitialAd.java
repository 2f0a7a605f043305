/*
 * Stand-in for InterstitialAd of the Google Mobile Ads SDK, so the app builds and runs without
 * it. It does no network work: an ad counts as loaded as soon as loadAd is called, and show()
 * closes it at once through the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** A full-screen ad that is never actually displayed. */
public final class InterstitialAd {

    private static final String TAG = "InterstitialAdStub";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Marks the ad loaded. */
    public void loadAd(AdRequest request) {
        // Unlike the SDK, loads without an ad unit id instead of throwing.
        loaded = true;
        Log.d(TAG, "loadAd " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Uses up the loaded ad and reports it closed right away; the listener may load the next one.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "show " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
