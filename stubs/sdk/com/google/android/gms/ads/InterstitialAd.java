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
    private AdRequest lastRequest;
    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Records the request and marks the ad loaded. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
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
        showCount++;
        Log.d(TAG, "show " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    /** The request last passed to {@link #loadAd}, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /** How many times an ad was shown. */
    public int getShowCount() {
        return showCount;
    }
}
