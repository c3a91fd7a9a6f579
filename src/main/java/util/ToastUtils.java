package util;

import android.content.Context;

// SKELETON: to be written by the settings work.
public class ToastUtils {
    public static void show(Context context, String text) {
    }

    public static void show(Context context, int resId) {
    }
}
