/*
 * Checks a runtime permission through ContextCompat and requests one through ActivityCompat. The
 * answer to a request comes later, in the activity's onRequestPermissionsResult, under the given
 * request code.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runtime permission check and request (the save paths ask for storage below API 29). */
public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
