// Stand-in for the vendor UI library's page indicator, which can't be had: a row of dots, one a
// page, the current page's dot drawn opaque and the others faded (the card may set both colours).
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUIPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int dotsCount;
    private int current;
    private int currentColor = Color.WHITE;
    private int dotsColor = Color.argb(0x66, 0xFF, 0xFF, 0xFF);

    public COUIPageIndicator(Context context) {
        this(context, null);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 6 * context.getResources().getDisplayMetrics().density;
    }

    /** The colour of the current page's dot. */
    public void setTraceDotColor(int color) {
        currentColor = color;
        invalidate();
    }

    /** The colour of the other pages' dots. */
    public void setPageIndicatorDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        current = Math.min(current, Math.max(count - 1, 0));
        requestLayout();
        invalidate();
    }

    public int getDotsCount() {
        return dotsCount;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The dot follows the page that covers most of the view.
        onPageSelected(positionOffset > 0.5f ? position + 1 : position);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int position) {
        if (position >= 0 && position < dotsCount && position != current) {
            current = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (dotsCount > 0 ? dotSize * (2 * dotsCount - 1) : 0);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == current ? currentColor : dotsColor);
            canvas.drawCircle(radius + i * 2 * dotSize, radius, radius, paint);
        }
    }
}
