/*
 * Holds one shared integer error code as a compile-time constant.
 */
package app.card;

public final class Constants2 {
    public static final int errorCode = -2146893824;
}
