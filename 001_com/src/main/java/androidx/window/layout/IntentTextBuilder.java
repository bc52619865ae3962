/*
 * Concatenates prefix, long value, label and text in that order, returning the unfinished builder
 * so callers can keep appending.
 */
package androidx.window.layout;

public final class IntentTextBuilder {
    public static StringBuilder appendParts(String prefix, long value, String label, String text) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(label);
        sb.append(text);
        return sb;
    }
}
