// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): told when a rewarded ad
// has earned its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
