/*
 * Holds three integer status code constants.
 */
package app.card;

public final class StatusCodes {

    /**
     * Each value is its name's hex suffix as a signed 32-bit int.
     */
    public static final int ERROR_800F0002 = -2146500606;
    public static final int ERROR_800F0003 = -2146500605;
    public static final int ERROR_800F0004 = -2146500604;
}
