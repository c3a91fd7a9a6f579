package tracking;

import com.google.android.gms.ads.AdValue;

// SKELETON: to be written by the settings work.
public class AdTracker {
    public static AdTracker getInstance() {
        return new AdTracker();
    }

    public void pauseTiming(String pageId) {
    }

    public void resumeTiming(String pageId) {
    }

    public void endTiming(String pageId) {
    }

    public void releaseAd(String type) {
    }

    public void trackAdShow(String pageId, String from, int position, String type, String placement) {
    }

    public void trackProgress(int progress, String pageId) {
    }

    public void trackAdRevenue(AdValue adValue, String type, boolean rewarded) {
    }
}
