// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): told when an
// interstitial has loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
