/*
 * Returns the prefix followed by obj's toString text, or "null" for null.
 */
package androidx.window.embedding;

public final class ObjectTextHelper {
    public static String concatObject(String prefix, Object obj) {
        return new StringBuilder(prefix).append(obj).toString();
    }
}
