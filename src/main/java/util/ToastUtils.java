/*
 * Shows short toasts from any thread. A null context is ignored, and the toast is built on the
 * application context. Off the main thread the toast is posted to the main looper; on it, the
 * toast shows at once.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts; callers may be on a worker thread, so the toast is posted to the main thread then. */
public class ToastUtils {
    public static void show(Context context, String text) {
        // Callbacks may arrive after the fragment left, when getContext() is null.
        if (context == null) {
            return;
        }
        // The lambda captures the application context rather than the caller's, so a toast that
        // runs later holds no activity or fragment.
        Context app = context.getApplicationContext();
        Runnable toast = () -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    /**
     * A null context returns before getString is reached, since calling getString on null would
     * throw.
     */
    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
