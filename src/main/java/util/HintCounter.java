/*
 * Keeps the player's counters in the private hint_counter preferences file. It stores the hints
 * left (START_HINTS by default), the pictures finished, and the times of the last finished picture
 * and last interstitial in wall-clock milliseconds. Every write uses apply, so it is saved to disk
 * in the background, but later reads in the same process see it at once.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept in SharedPreferences: the hints left, the pictures finished, and the times of the
 * last finished picture and of the last interstitial (ms).
 */
public class HintCounter {
    /** The hints a new player starts with. */
    public static final int START_HINTS = 3;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hint_counter", Context.MODE_PRIVATE);
    }

    public static int getHintCount(Context context) {
        return prefs(context).getInt("hints", START_HINTS);
    }

    public static void saveHintCount(Context context, int count) {
        prefs(context).edit().putInt("hints", count).apply();
    }

    /** Called when a picture is finished. */
    public static void onColorDone(Context context) {
        // Adds one to the done count and stamps last_time in a single edit; after the third
        // picture the count reads 3.
        prefs(context).edit().putInt("color_done", getColorDoneCount(context) + 1)
                .putLong("last_time", System.currentTimeMillis()).apply();
    }

    public static int getColorDoneCount(Context context) {
        return prefs(context).getInt("color_done", 0);
    }

    /** The time the last picture was finished; 0 before any. */
    public static long getLastTime(Context context) {
        return prefs(context).getLong("last_time", 0);
    }

    public static long getLastInterstitialTime(Context context) {
        // Reads 0 until the first interstitial time is stored.
        return prefs(context).getLong("last_interstitial", 0);
    }

    /** Stored by the activity when it shows an interstitial. */
    public static void setLastInterstitialTime(Context context, long time) {
        prefs(context).edit().putLong("last_interstitial", time).apply();
    }
}
