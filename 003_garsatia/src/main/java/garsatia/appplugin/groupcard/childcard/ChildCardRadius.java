/*
 * Immutable value holding four corner radii of a child card. It is compared, hashed and printed
 * field by field. Two objects with the same four floats are equal and share a hash code, so
 * instances work as map keys or set entries.
 */
package garsatia.appplugin.groupcard.childcard;

public final class ChildCardRadius {
    private final float leftTopRadius;
    private final float leftBottomRadius;
    private final float rightTopRadius;
    private final float rightBottomRadius;

    /**
     * Arguments go left top, left bottom, right top, right bottom, which is not clockwise order.
     * Swapping the middle two moves the rounding to other corners without any error.
     */
    public ChildCardRadius(float leftTopRadius, float leftBottomRadius, float rightTopRadius, float rightBottomRadius) {
        this.leftTopRadius = leftTopRadius;
        this.leftBottomRadius = leftBottomRadius;
        this.rightTopRadius = rightTopRadius;
        this.rightBottomRadius = rightBottomRadius;
    }

    public final float getLeftBottomRadius() {
        return this.leftBottomRadius;
    }

    public final float getLeftTopRadius() {
        return this.leftTopRadius;
    }

    public final float getRightBottomRadius() {
        return this.rightBottomRadius;
    }

    public final float getRightTopRadius() {
        return this.rightTopRadius;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChildCardRadius)) {
            return false;
        }
        ChildCardRadius that = (ChildCardRadius) other;
        // Uses Float.compare rather than ==, so a radius of 0.0f and one of -0.0f are unequal
        // here, while NaN equals NaN.
        if (Float.compare(this.leftTopRadius, that.leftTopRadius) != 0) {
            return false;
        }
        if (Float.compare(this.leftBottomRadius, that.leftBottomRadius) != 0) {
            return false;
        }
        if (Float.compare(this.rightTopRadius, that.rightTopRadius) != 0) {
            return false;
        }
        return Float.compare(this.rightBottomRadius, that.rightBottomRadius) == 0;
    }

    /**
     * Combines the four Float.hashCode values with a multiplier of 31, in the same field order as
     * equals. Float.hashCode also tells 0.0f apart from -0.0f, which keeps it consistent with
     * equals.
     */
    public int hashCode() {
        int result = Float.hashCode(this.leftTopRadius);
        result = (result * 31) + Float.hashCode(this.leftBottomRadius);
        result = (result * 31) + Float.hashCode(this.rightTopRadius);
        return (result * 31) + Float.hashCode(this.rightBottomRadius);
    }

    @Override
    public String toString() {
        return "ChildCardRadius(leftTopRadius=" + this.leftTopRadius + ", leftBottomRadius=" + this.leftBottomRadius + ", rightTopRadius=" + this.rightTopRadius + ", rightBottomRadius=" + this.rightBottomRadius + ')';
    }
}
