/*
 * Returns the prefix followed by the Long's text, or "null" for null.
 */
package androidx.window.embedding;

public final class LongTextHelper {
    public static String concatLong(String prefix, Long value) {
        return new StringBuilder(prefix).append(value).toString();
    }
}
