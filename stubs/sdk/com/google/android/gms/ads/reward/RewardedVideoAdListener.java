/*
 * Stand-in for RewardedVideoAdListener of the Google Mobile Ads SDK, so the app builds and runs
 * without it. It does no network work; it only names the callbacks.
 */
package com.google.android.gms.ads.reward;

/** Receives the events of a {@link RewardedVideoAd}. */
public interface RewardedVideoAdListener {

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
