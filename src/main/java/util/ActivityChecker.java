/*
 * Leaves the coloring page by popping the activity's fragment back stack. If the activity is
 * finishing or destroyed, it does nothing and returns false.
 */
package util;

import androidx.fragment.app.FragmentActivity;

/**
 * Leaves the coloring page, which sits on the back stack above the library.
 */
public class ActivityChecker {
    /** Pops the back stack while the activity is alive; returns whether it did. */
    public static boolean handleExit(FragmentActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // The pop is queued and runs after this returns, not during the call.
        activity.getSupportFragmentManager().popBackStack();
        return true;
    }
}
