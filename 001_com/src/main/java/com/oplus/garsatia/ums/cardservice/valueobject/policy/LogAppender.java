package com.oplus.garsatia.ums.cardservice.valueobject.policy;

public final class LogAppender {
    /**
     * Appends the three values in order with no separators between them.
     */
    public static void appendFields(StringBuilder sb2, String str, String str2, long j) {
        sb2.append(str);
        sb2.append(str2);
        sb2.append(j);
    }
}
