/*
 * Three negative, non-contiguous int state codes kept as static constants.
 */
package app.statuscodes;

public final class StateCodes {
    public static final int STATE_CODE_FIRST = -2146762750;
    public static final int STATE_CODE_SECOND = -2146762706;
    public static final int STATE_CODE_THIRD = -2146762694;
}
