/*
 * Holds one shared default scale factor of 1.10 as a boxed Float.
 */
package app.display;

public class DefaultValues {
    public static final Float defaultScale = 1.10f;
}
