// Stand-in for the vendor graphics' smooth-corner outline, which can't be had: the smooth rounded
// rectangle is drawn as a plain rounded rectangle.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutlineAdapter {
    private final Outline outline;

    public OplusOutlineAdapter(Outline outline, int flags) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius, float weight) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
