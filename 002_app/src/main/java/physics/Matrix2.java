package physics;

public class Matrix2 {
    public final Vec2 firstColumn = new Vec2();
    public final Vec2 secondColumn = new Vec2();

    /**
     * Reads both components of v before writing into out, so the same vector may be passed as v
     * and out.
     */
    public static final void multiply(Matrix2 m, Vec2 v, Vec2 out) {
        float x = (m.firstColumn.valueX * v.valueX) + (m.secondColumn.valueX * v.valueY);
        float y = (m.firstColumn.valueY * v.valueX) + (m.secondColumn.valueY * v.valueY);
        out.valueX = x;
        out.valueY = y;
    }

    /**
     * Inverts in place; a zero determinant leaves det at 0, so every entry becomes zero instead of
     * failing.
     */
    public final Matrix2 invert() {
        float a = this.firstColumn.valueX;
        float b = this.secondColumn.valueX;
        float c = this.firstColumn.valueY;
        float e = this.secondColumn.valueY;

        float det = (a * e) - (b * c);
        if (det != 0.0f) {
            det = 1.0f / det;
        }

        this.firstColumn.valueX = e * det;
        this.secondColumn.valueX = (-b) * det;
        this.firstColumn.valueY = (-c) * det;
        this.secondColumn.valueY = a * det;

        return this;
    }
}
