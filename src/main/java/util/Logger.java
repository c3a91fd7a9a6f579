package util;

// SKELETON: to be written by the settings work.
public class Logger {
    public static void log(int priority, String tag, String message, Throwable throwable) {
    }
}
