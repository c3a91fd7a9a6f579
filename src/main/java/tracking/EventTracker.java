/*
 * Formats an event name and its name-value fields as one line and logs it at INFO under the
 * Tracking tag. The other trackers build their events through write.
 */
package tracking;

import android.util.Log;

import util.Logger;

/** Stand-in for the analytics service (not rebuilt): each event is written with its fields to the log. */
public class EventTracker {
    public static void logEvent(String name, String value) {
        write(name, "value", value);
    }

    /** Writes an event and its fields, given as name, value, name, value... */
    static void write(String event, Object... fields) {
        StringBuilder line = new StringBuilder(event);
        // The i + 1 bound drops a trailing name that has no value: ("a", 1, "b") writes only a=1.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            line.append(' ').append(fields[i]).append('=').append(fields[i + 1]);
        }
        Logger.log(Log.INFO, "Tracking", line.toString(), null);
    }
}
