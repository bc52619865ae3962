package androidx.window.layout;

public final class IntentTextBuilder {
    /**
     * Joins the parts in argument order with the number between the first two strings, for example
     * "n=", 5, ";", "x" giving "n=5;x".
     */
    public static StringBuilder appendParts(String str, long value, String str2, String str3) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(value);
        sb.append(str2);
        sb.append(str3);
        return sb;
    }
}
