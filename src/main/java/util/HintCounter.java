package util;

import android.content.Context;

// SKELETON: to be written by the library data work.
public class HintCounter {
    public static int getHintCount(Context context) {
        return 0;
    }

    public static void saveHintCount(Context context, int count) {
    }

    public static void onColorDone(Context context) {
    }

    public static long getLastTime(Context context) {
        return 0;
    }

    public static long getLastInterstitialTime(Context context) {
        return 0;
    }
}
