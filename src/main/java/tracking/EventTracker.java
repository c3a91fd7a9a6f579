package tracking;

// SKELETON: to be written by the settings work.
public class EventTracker {
    public static void logEvent(String name, String value) {
    }
}
