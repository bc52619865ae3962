/*
 * Appends text to a caller's StringBuilder and returns its full content.
 */
package androidx.window.embedding;

public final class ExceptionTextHelper {
    /**
     * The builder is changed in place, so the result also includes anything it already held.
     */
    public static String appendException(Exception exc, StringBuilder sb) {
        sb.append(exc.toString());
        return sb.toString();
    }

    public static String appendWithChar(StringBuilder sb, String text, char c) {
        sb.append(text);
        sb.append(c);
        return sb.toString();
    }
}
