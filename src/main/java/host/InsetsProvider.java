/*
 * Lets a page reach its host activity for the system bar insets, the rewarded and interstitial
 * ads, and news of the coloring page opening and closing.
 */
package host;

import android.graphics.Rect;

/**
 * The activity that hosts the pages: the system bar insets, the rewarded and interstitial ads, and
 * the coloring page's opening and closing.
 */
public interface InsetsProvider {
    Rect getInsets();

    void onColoringPageOpened();

    void onColoringPageClosed();

    boolean isRewardReady();

    void loadRewardAd();

    void showRewardAd(String action);

    boolean isInterstitialReady();

    void showInterstitial();
}
