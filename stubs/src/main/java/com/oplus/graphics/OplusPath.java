// Stand-in for the vendor graphics' smooth-corner path, which can't be had: the smooth rounded
// rectangle is added as a plain rounded rectangle.
package com.oplus.graphics;

import android.graphics.Path;
import android.graphics.RectF;

public class OplusPath {
    private final Path path;

    public OplusPath(Path path) {
        this.path = path;
    }

    public void addSmoothRoundRect(RectF rect, float rx, float ry, float weight, Path.Direction dir) {
        path.addRoundRect(rect, rx, ry, dir);
    }
}
