package androidx.window.embedding;

import java.util.List;

/**
 * Plain string helpers; null arguments are appended as "null".
 */
public final class ListTextHelper {
    /**
     * Appends in argument order to the caller's builder and returns nothing.
     */
    public static void appendIntAndThree(StringBuilder sb, int i, String str, String str2, String str3) {
        sb.append(i);
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
    }

    public static String concatList(String str, List list) {
        return new StringBuilder(str).append(list).toString();
    }
}
