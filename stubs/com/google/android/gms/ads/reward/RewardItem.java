// Stand-in for Google Mobile Ads' RewardItem (the ad network is a service not rebuilt here):
// the reward amount of a watched video.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
