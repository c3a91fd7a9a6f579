// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): told when an ad is paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
