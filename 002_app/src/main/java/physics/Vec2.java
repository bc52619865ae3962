/*
 * Mutable 2D float vector whose arithmetic methods change the receiver in place and return it, so
 * calls can chain: v.copyFrom(a).subtract(b).scale(0.5f) leaves (a - b) / 2 in v. setZero returns
 * nothing, so it ends a chain.
 */
package physics;

public class Vec2 {
    public float valueX;
    public float valueY;

    public Vec2() {
        this(0.0f, 0.0f);
    }

    public Vec2(float x, float y) {
        this.valueX = x;
        this.valueY = y;
    }

    /**
     * Passing the receiver itself doubles it, since each component is read before it is written.
     */
    public final Vec2 add(Vec2 other) {
        this.valueX += other.valueX;
        this.valueY += other.valueY;

        return this;
    }

    public final Vec2 scale(float scale) {
        this.valueX *= scale;
        this.valueY *= scale;

        return this;
    }

    public final Vec2 negate() {
        this.valueX = -this.valueX;
        this.valueY = -this.valueY;

        return this;
    }

    public final Vec2 set(float x, float y) {
        this.valueX = x;
        this.valueY = y;

        return this;
    }

    public final Vec2 copyFrom(Vec2 other) {
        this.valueX = other.valueX;
        this.valueY = other.valueY;

        return this;
    }

    public final void setZero() {
        this.valueX = 0.0f;
        this.valueY = 0.0f;
    }

    public final Vec2 subtract(Vec2 other) {
        this.valueX -= other.valueX;
        this.valueY -= other.valueY;

        return this;
    }

    @Override
    public final String toString() {
        return "(" + this.valueX + "," + this.valueY + ")";
    }
}
