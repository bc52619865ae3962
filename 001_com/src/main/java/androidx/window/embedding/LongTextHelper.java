package androidx.window.embedding;

public final class LongTextHelper {
    /**
     * A null Long is appended as the text "null".
     */
    public static String concatLong(String s, Long l) {
        return new StringBuilder(s).append(l).toString();
    }
}
