/*
 * Opens the settings screen's links by building implicit intents from string resources. The policy
 * and terms URLs go out as view intents to a browser; feedback goes out as a sendto intent with a
 * mailto address and a subject.
 */
package links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

/** Opens the settings screen's links: policy and terms in a browser, feedback in a mail app. */
public class ExternalLinks {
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
        // ACTION_SENDTO with a mailto URI narrows the choice to mail apps, and the subject is
        // passed as an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        activity.startActivity(intent);
    }

    // A null activity means the screen has gone (the settings taps open links 500 ms later).
    private static void openWeb(Activity activity, int urlRes) {
        if (activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlRes))));
        }
    }
}
