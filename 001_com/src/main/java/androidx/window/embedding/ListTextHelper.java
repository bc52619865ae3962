/*
 * String helpers: one appends an int and then three strings, in order, into the caller's builder;
 * the other returns a prefix followed by a list's text.
 */
package androidx.window.embedding;

import java.util.List;

public final class ListTextHelper {
    public static void appendIntAndThree(StringBuilder sb, int number, String first, String second, String third) {
        sb.append(number);
        sb.append(first);
        sb.append(second);
        sb.append(third);
    }

    public static String concatList(String prefix, List list) {
        return new StringBuilder(prefix).append(list).toString();
    }
}
