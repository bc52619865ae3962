/*
 * Four negative int event codes that rise by one in name order, from FIRST up to FOURTH.
 */
package app.statuscodes;

public final class EventCodes {
    public static final int EVENT_CODE_FIRST = -2147352548;
    public static final int EVENT_CODE_FOURTH = -2147352545;
    public static final int EVENT_CODE_SECOND = -2147352547;
    public static final int EVENT_CODE_THIRD = -2147352546;
}
