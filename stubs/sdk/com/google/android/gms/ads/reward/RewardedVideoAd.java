/*
 * Stand-in for RewardedVideoAd of the Google Mobile Ads SDK, so the app builds and runs without
 * it. It does no network work: loadAd reports the ad loaded at once, show() opens and closes it
 * at once with no reward, and only a test's call to deliverRewardForTest grants one.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video that is never played. Get the shared one from
 * {@code MobileAds.getRewardedVideoAdInstance(context)}.
 */
public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAdStub";

    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Marks the ad loaded and tells the listener so. */
    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = true;
        Log.d(TAG, "loadAd " + adUnitId);
        if (listener != null) {
            // Runs before loadAd returns; the SDK reports a load later, once the ad is fetched.
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Uses up the loaded ad: reports it opened, then closed, and grants no reward. The listener
     * may load the next one when told it closed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.d(TAG, "show " + adUnitId);
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context) {
        Log.d(TAG, "pause");
    }

    public void resume(Context context) {
        Log.d(TAG, "resume");
    }

    public void destroy(Context context) {
        Log.d(TAG, "destroy");
    }

    /** Test hook: hands the reward to the registered listener, as a watched video would. */
    public void deliverRewardForTest(RewardItem reward) {
        if (listener != null) {
            listener.onRewarded(reward);
        }
    }
}
