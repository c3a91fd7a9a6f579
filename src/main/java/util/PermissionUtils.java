package util;

import android.app.Activity;
import android.content.Context;

// SKELETON: to be written by the settings work.
public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return false;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
    }
}
