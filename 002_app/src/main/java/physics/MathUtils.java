/*
 * Float helpers for the physics code. sqrt widens to double, uses StrictMath, and narrows the
 * result back to float.
 */
package physics;

public class MathUtils {
    public static float abs(float f) {
        return f > 0.0f ? f : -f;
    }

    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    public static float sqrt(float x) {
        return (float) StrictMath.sqrt(x);
    }
}
