/*
 * Answers at most once whether to show the rate-us dialog. It answers true only after at least one
 * finished picture, and only if rate_us has not marked it shown; the mark is set in the same call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/** The rate-us dialog is due once: after the first finished picture, and never again once shown. */
public class RateUsHelper {
    public static boolean shouldShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
        // Before the first finished picture it returns false without marking, so it can still
        // answer true later.
        if (prefs.getBoolean("shown", false) || HintCounter.getColorDoneCount(context) < 1) {
            return false;
        }
        // The caller shows the dialog whenever this answers true, so it is marked shown here.
        prefs.edit().putBoolean("shown", true).apply();
        return true;
    }
}
