package util;

import android.content.Context;

// SKELETON: to be written by the settings work.
public class AppInitializer {
    public static void init(Context context) {
    }

    public static AppInitializer getInstance(Context context) {
        return new AppInitializer();
    }

    public void record(String event) {
    }
}
