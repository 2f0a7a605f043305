/*
 * Stand-in for AdListener of the Google Mobile Ads SDK, so the app builds and runs without it.
 * It does no network work; subclasses override the callbacks they care about.
 */
package com.google.android.gms.ads;

/** Receives ad events; every callback does nothing by default. */
public abstract class AdListener {

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
