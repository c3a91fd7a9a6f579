package links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

import util.Logger;

/** Opens the settings screen's links: policy and terms in a browser, feedback in a mail app. */
public class ExternalLinks {
    private static final String TAG = "ExternalLinks";

    public static void openPrivacyPolicy(Activity activity) {
        openWeb(activity, R.string.policy_url);
    }

    public static void openTermsOfService(Activity activity) {
        openWeb(activity, R.string.terms_url);
    }

    public static void openFeedback(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        start(activity, intent);
    }

    // A null activity means the screen has gone (the settings taps open links 500 ms later).
    private static void openWeb(Activity activity, int urlRes) {
        if (activity != null) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlRes))));
        }
    }

    // A device without a browser or mail app has nothing to open the link with.
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log(Log.WARN, TAG, "no app for " + intent.getData(), e);
        }
    }
}
