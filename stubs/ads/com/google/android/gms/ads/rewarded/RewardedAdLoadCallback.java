// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): told when a rewarded ad
// has loaded.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }
}
