/*
 * Holds a single negative int result code as a public static constant.
 */
package app.codes;

public final class ResultCodes {
    public static final int ERROR_CODE_PRIMARY = -2147221207;
}
