// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): the reward of a rewarded
// ad; the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
