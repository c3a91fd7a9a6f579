package util;

import android.app.Activity;

// SKELETON: to be written by the start work.
public class ActivityChecker {
    public static boolean handleExit(Activity activity) {
        return false;
    }
}
