/*
 * Holds a single negative int error code as a public static constant.
 */
package app.codes;

public final class ErrorCodes {
    public static final int ERROR_CODE_SECONDARY = -2146368235;
}
