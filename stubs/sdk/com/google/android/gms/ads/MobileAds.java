/*
 * Stand-in for MobileAds of the Google Mobile Ads SDK, so the app builds and runs without it.
 * It does no network work: initialize only logs the app id, and the rewarded video ad is a
 * local stand-in shared by the whole process.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/** Entry point of the ads stand-in. */
public final class MobileAds {

    private static final String TAG = "MobileAdsStub";

    private static final RewardedVideoAd REWARDED_VIDEO_AD = new RewardedVideoAd();


    private MobileAds() {
    }

    /** Logs the app id; nothing is contacted. */
    public static void initialize(Context context, String applicationId) {
        Log.d(TAG, "initialize " + applicationId);
    }

    /**
     * Returns the one rewarded video ad of this process, whatever the context, so a test gets the
     * same object the app registered its listener on.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return REWARDED_VIDEO_AD;
    }
}
