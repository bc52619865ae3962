/*
 * Appends two strings and then a long to a caller-supplied builder, in that order.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy;

public final class LogAppender {
    public static void appendFields(StringBuilder sb, String first, String second, long value) {
        sb.append(first);
        sb.append(second);
        sb.append(value);
    }
}
