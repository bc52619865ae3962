package com.oplus.ums.card.common.variable;

/**
 * Boxed Integer constants; compare them with equals or unbox them, not with ==.
 */
public final class CardThresholds {
    public static final Integer lowLimit = 3000;
    public static final Integer highLimit = 4000;
    /** Result codes of a failed cloud request (no reply, a failed call, an unsupported or failed fetch); the sibling calls report -1 for these. */
    public static final Integer NULL_RESPONSE_CODE = -1;
    public static final Integer REQUEST_FAILED_CODE = -1;
    public static final Integer ERROR_CODE = -1;
}
