package androidx.window.embedding;

public final class t1_2 {
    /**
     * A null Long is appended as the text "null".
     */
    public static String b(String s, Long l) {
        return new StringBuilder(s).append(l).toString();
    }
}
