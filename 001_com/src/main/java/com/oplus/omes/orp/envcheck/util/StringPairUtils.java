/*
 * Builds and splits two-part strings: join concatenates five pieces, so join("[", 1, ",", 2, "]")
 * gives "[1,2]", and splitPair cuts a line at its first colon.
 */
package com.oplus.omes.orp.envcheck.util;

import android.util.Pair;

public final class StringPairUtils {
    public static String join(String prefix, int first, String separator, int second, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(separator);
        sb.append(second);
        sb.append(suffix);
        return sb.toString();
    }

    public Pair splitPair(String obj) {
        // Limit 2 keeps later colons in the value, so "a: b:c" gives ("a", "b:c").
        String[] arr = obj.split(":", 2);
        if (arr.length < 2) {
            return null;
        }
        String left = arr[0].trim();
        String right = arr[1].trim();
        return new Pair(left, right);
    }
}
