/*
 * Mutable two-component float vector. Each operation changes this instance in place and returns
 * nothing, so instances can be reused without new allocations.
 */
package com.oplus.physicsengine.common;

public final class Vector2 {
    public float x;
    public float y;

    /**
     * The no-argument form starts at the origin, (0,0).
     */
    public Vector2() {
        this(0.0f, 0.0f);
    }

    public final void add(Vector2 vector2) {
        this.x += vector2.x;
        this.y += vector2.y;
    }

    /**
     * Example: (2,3) scaled by 0.5 becomes (1,1.5).
     */
    public final void scale(float factor) {
        this.x *= factor;
        this.y *= factor;
    }

    public final void set(Vector2 vector2) {
        this.x = vector2.x;
        this.y = vector2.y;
    }

    public final void subtract(Vector2 vector2) {
        this.x -= vector2.x;
        this.y -= vector2.y;
    }

    public final String toString() {
        return "(" + this.x + "," + this.y + ")";
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
