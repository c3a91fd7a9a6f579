package util;

// SKELETON: to be written by the library data work.
public class HashUtils {
    public static String hash(String text) {
        return null;
    }
}
