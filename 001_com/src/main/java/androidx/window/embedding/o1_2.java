package androidx.window.embedding;

public final class o1_2 {
    /**
     * Concatenates in order; for example, ("a", "f", "#", 2) gives "af#2".
     */
    public static String a(String prefix, String callee, String mid, int index) {
        return new StringBuilder(prefix).append(callee).append(mid).append(index).toString();
    }

    public static void b(StringBuilder sb, String first, String second, String third) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
    }
}
