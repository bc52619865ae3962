/*
 * Builds strings from parts in a fixed order, either into a new string or onto a builder the
 * caller owns.
 */
package androidx.window.embedding;

public final class IndexedTextHelper {
    /**
     * For example ("a", "b", "c", 3) yields "abc3".
     */
    public static String concatWithIndex(String prefix, String callee, String mid, int index) {
        return new StringBuilder(prefix).append(callee).append(mid).append(index).toString();
    }

    public static void appendThree(StringBuilder sb, String first, String second, String third) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
    }
}
