/*
 * Mutable static settings that convert between pixels and simulation units. setScale recomputes
 * pixels per unit and then derives the threshold from it, so the threshold stays at a raw 0.1
 * until setScale runs.
 */
package physics;

public class DisplayScale {
    public static float timeStep = 0.008333334f;
    public static float scaleThreshold = 0.1f;
    public static float pixelsPerUnit = 160.0f;

    public static float estimateSize(float area) {
        return (MathUtils.sqrt(area) * 2.8600001f) + 2.2141f;
    }

    public static boolean isBelowThreshold(float dim) {
        return dim < scaleThreshold;
    }

    public static float toPixels(float metres) {
        return metres * pixelsPerUnit;
    }

    public static float toUnits(float pixels) {
        return pixels / pixelsPerUnit;
    }

    public static void setScale(float density) {
        // A density of 3 gives 165.5 pixels per unit, which makes the threshold 0.1 / 165.5, about
        // 0.0006 units.
        pixelsPerUnit = (density * 55.0f) + 0.5f;
        scaleThreshold = toUnits(0.1f);
    }

    public static void setTimeStep(float step) {
        timeStep = step;
    }
}
