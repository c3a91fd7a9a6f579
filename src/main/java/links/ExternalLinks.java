package links;

import android.app.Activity;

// SKELETON: to be written by the settings work.
public class ExternalLinks {
    public static void openPrivacyPolicy(Activity activity) {
    }

    public static void openFeedback(Activity activity) {
    }

    public static void openTermsOfService(Activity activity) {
    }
}
