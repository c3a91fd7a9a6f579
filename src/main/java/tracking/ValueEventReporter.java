/*
 * Turns coloring-start, hint, finish and ad-value reports into log lines through
 * EventTracker.write. Each page report carries the page id, where it was opened from and its
 * position. One shared instance is made on the first call.
 */
package tracking;

import android.content.Context;

import com.google.android.gms.ads.AdValue;

/** Stand-in for the value-event analytics (not rebuilt): each report goes to the log through EventTracker. */
public class ValueEventReporter {
    public static ValueEventReporter instance;

    public static synchronized ValueEventReporter getInstance(Context context) {
        // The context is not used; the first call makes the instance and later calls return it.
        if (instance == null) {
            instance = new ValueEventReporter();
        }
        return instance;
    }

    public void reportColorDone(String pageId, String from, int position) {
        EventTracker.write("color_done", "page", pageId, "from", from, "position", position);
    }

    public void reportHintUsed(String pageId, String from, int position) {
        EventTracker.write("hint_used", "page", pageId, "from", from, "position", position);
    }

    public void reportColoringStart(String pageId, String from, int position) {
        EventTracker.write("coloring_start", "page", pageId, "from", from, "position", position);
    }

    public void reportAdValue(AdValue adValue) {
        // getValueMicros is the ad value in millionths of the currency unit.
        EventTracker.write("ad_value", "micros", adValue.getValueMicros(), "currency", adValue.getCurrencyCode());
    }
}
