/*
 * Logs ad and coloring events through EventTracker.write and times each page. resumeTiming marks a
 * start, and pauseTiming adds the time since that start to the page's running total. endTiming
 * pauses, logs the total as coloring_time and clears it; both maps are keyed by page id.
 */
package tracking;

import android.os.SystemClock;

import com.google.android.gms.ads.AdValue;

import java.util.HashMap;

/**
 * Stand-in for the ad analytics (not rebuilt): events go to the log through EventTracker. The time
 * spent on a coloring page is kept per page: counted while resumed, logged at endTiming.
 */
public class AdTracker {
    public static AdTracker instance;
    private final HashMap<String, Long> startTimes = new HashMap<>();
    private final HashMap<String, Long> elapsedTimes = new HashMap<>();

    public static synchronized AdTracker getInstance() {
        if (instance == null) {
            instance = new AdTracker();
        }
        return instance;
    }

    public void resumeTiming(String pageId) {
        // A second resume without a pause moves the start forward, so the time between the two
        // resumes is not counted.
        startTimes.put(pageId, SystemClock.elapsedRealtime());
    }

    public void pauseTiming(String pageId) {
        // remove makes a repeated pause a no-op. For example, resumed at 1000 ms, paused at 4000,
        // resumed at 9000 and ended at 10000 gives a logged total of 4000.
        Long start = startTimes.remove(pageId);
        if (start != null) {
            // elapsedRealtime is a monotonic clock, so a wall-clock change does not skew the
            // difference.
            elapsedTimes.put(pageId, getElapsed(pageId) + SystemClock.elapsedRealtime() - start);
        }
    }

    public void endTiming(String pageId) {
        pauseTiming(pageId);
        EventTracker.write("coloring_time", "page", pageId, "ms", getElapsed(pageId));
        // After logging, the page's total starts again from 0.
        elapsedTimes.remove(pageId);
    }

    private long getElapsed(String pageId) {
        Long elapsed = elapsedTimes.get(pageId);
        // A page never paused so far counts as 0 ms.
        return elapsed == null ? 0 : elapsed;
    }

    public void releaseAd(String type) {
        EventTracker.write("ad_release", "type", type);
    }

    public void trackAdShow(String pageId, String from, int position, String type, String placement) {
        EventTracker.write("ad_show", "page", pageId, "from", from, "position", position, "type", type,
                "placement", placement);
    }

    public void trackProgress(int progress, String pageId) {
        EventTracker.write("coloring_progress", "page", pageId, "progress", progress);
    }

    public void trackAdRevenue(AdValue adValue, String type, boolean rewarded) {
        EventTracker.write("ad_revenue", "type", type, "rewarded", rewarded, "micros", adValue.getValueMicros(),
                "currency", adValue.getCurrencyCode());
    }
}
