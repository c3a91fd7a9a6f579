/*
 * Logs a message at the given priority and tag, adding the throwable's stack trace on a new line
 * when one is passed.
 */
package util;

import android.util.Log;

/** Writes a message, and the throwable's stack trace if any, to the device log. */
public class Logger {
    public static void log(int priority, String tag, String message, Throwable throwable) {
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
