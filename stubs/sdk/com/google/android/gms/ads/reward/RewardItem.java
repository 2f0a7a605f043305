/*
 * Stand-in for RewardItem of the Google Mobile Ads SDK, so the app builds and runs without it.
 * It does no network work; it only holds a reward's amount.
 */
package com.google.android.gms.ads.reward;

/** What a rewarded video grants. */
public final class RewardItem {

    private final int amount;

    public RewardItem(String type, int amount) {
        // The type is dropped; the SDK's reward also has getType.
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
