package util;

import android.app.Activity;
import android.content.Context;

// SKELETON: to be written by the library data work.
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return false;
    }

    public static int getScreenHeight(Activity activity) {
        return 0;
    }

    public static int getScreenWidth(Activity activity) {
        return 0;
    }
}
