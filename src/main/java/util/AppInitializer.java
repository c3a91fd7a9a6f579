/*
 * Keeps one process-wide instance that counts how often each event name is recorded and logs the
 * running count. init makes the instance at most once, and getInstance calls it first, so
 * getInstance never returns null.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the app's start-up hook of its analytics services (not rebuilt): set up once per
 * process, it counts each recorded event and writes the count to the log.
 */
public class AppInitializer {
    public static AppInitializer instance;
    private final HashMap<String, Integer> counts = new HashMap<>();

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppInitializer();
        }
    }

    public static AppInitializer getInstance(Context context) {
        init(context);
        return instance;
    }

    public synchronized void record(String event) {
        // The first record of an event logs count=1 and the next count=2; counts live only in
        // memory and start over with the process.
        int count = counts.containsKey(event) ? counts.get(event) + 1 : 1;
        counts.put(event, count);
        Logger.log(Log.INFO, "AppInitializer", event + " count=" + count, null);
    }
}
