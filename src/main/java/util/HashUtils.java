/*
 * Hashes UTF-8 text to a lowercase hex MD5 string through okio's ByteString, passing null straight
 * through.
 */
package util;

import okio.ByteString;

public class HashUtils {
    /** MD5 of the UTF-8 text, as hex; null for null text. */
    public static String hash(String text) {
        return text == null ? null : ByteString.encodeUtf8(text).md5().hex();
    }
}
