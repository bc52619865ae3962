package com.oplus.ums.card.common.variable;

/**
 * Boxed Integer constants; compare them with equals or unbox them, not with ==.
 */
public final class CardThresholds {
    public static final Integer lowLimit = 3000;
    public static final Integer highLimit = 4000;
}
