package util;

import android.content.Context;

// SKELETON: to be written by the settings work.
public class RateUsHelper {
    public static boolean shouldShow(Context context) {
        return false;
    }
}
