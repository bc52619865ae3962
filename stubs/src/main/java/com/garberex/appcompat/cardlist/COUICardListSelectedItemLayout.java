// Stand-in for the vendor UI library's card-list row, which can't be had: a row drawn on its background
// colour itemBackgroundColor.
package com.garberex.appcompat.cardlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICardListSelectedItemLayout extends LinearLayout {
    /** The row's background colour. */
    public int itemBackgroundColor;

    public COUICardListSelectedItemLayout(Context context) {
        this(context, null);
    }

    public COUICardListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(itemBackgroundColor);
        super.onDraw(canvas);
    }
}
