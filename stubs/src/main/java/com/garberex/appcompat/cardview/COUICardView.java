// Stand-in for the vendor UI library's card view, which can't be had: a frame whose outline and clip are a rounded
// rectangle of the given corner radius.
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class COUICardView extends FrameLayout {
    private float cornerRadius;

    public COUICardView(Context context) {
        this(context, null);
    }

    public COUICardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setCardRoundCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateOutline();
    }
}
