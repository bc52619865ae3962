/*
 * Draws a row of three coloured dots whose colours, count, radius and spacing come from XML
 * attributes read once at construction. onMeasure sizes the view from dotCount, radius and
 * spacing. onDraw places the three colours left to right, or in reverse order under right-to-left
 * layout.
 */
package com.oplus.ule.lite.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.card.ViewStyleUtils;

import com.oplus.ule.lite.R;

public class DotView extends View {

    private int dotThreeColor;

    private int dotTwoColor;

    private int dotOneColor;

    private int dotCount;

    private int dotRadius;

    private float dotSpacing;

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In right-to-left layout, dot three's colour is drawn leftmost, so dot one appears on the
        // right.
        if (ViewStyleUtils.isRtl(getContext())) {
            drawDots(canvas, dotRadius, dotSpacing, dotThreeColor, dotTwoColor, dotOneColor);
        } else {
            drawDots(canvas, dotRadius, dotSpacing, dotOneColor, dotTwoColor, dotThreeColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the defaults (radius 10, spacing 20, count 3), the width is (20 + 20) * 3 - 20 =
        // 100 and the height is 20.
        int width = (int) ((2 * dotRadius + dotSpacing) * dotCount - dotSpacing);
        int height = 2 * dotRadius;
        setMeasuredDimension(width, height);
    }

    /**
     * Draws three circles with their centres on the line y = radius, at x = r, 3r + s and 5r + 2s.
     * With r = 10 and s = 20, that gives x = 10, 50 and 90, matching the measured width of 100.
     */
    private void drawDots(Canvas canvas, int radius, float spacing, int color1, int color2, int color3) {
        Paint paint = new Paint();
        paint.setColor(color1);
        paint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, paint);
        Paint paint1 = new Paint();
        paint1.setColor(color2);
        paint1.setAntiAlias(true);
        canvas.drawCircle(radius + 2 * radius + spacing, radius, radius, paint1);
        Paint paint2 = new Paint();
        paint2.setColor(color3);
        paint2.setAntiAlias(true);
        canvas.drawCircle(radius + 4 * radius + 2 * spacing, radius, radius, paint2);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        dotOneColor = typedArray.getColor(R.styleable.DotView_dot_one_color, Color.RED);
        dotTwoColor = typedArray.getColor(R.styleable.DotView_dot_two_color, Color.RED);
        dotThreeColor = typedArray.getColor(R.styleable.DotView_dot_three_color, Color.RED);
        dotCount = typedArray.getInt(R.styleable.DotView_dotCount, 3); // 默认为3个点
        dotRadius = typedArray.getDimensionPixelSize(R.styleable.DotView_dotRadius, 10); // 默认半径为10px
        // The spacing is read as a whole pixel size and stored as a float.
        dotSpacing = typedArray.getDimensionPixelSize(R.styleable.DotView_dotSpacing, 20);
        typedArray.recycle();
    }

    /**
     * The colour setters only store the value; they do not request a redraw, so the new colour
     * shows on the next onDraw.
     */
    public void setDotOneColor(int dotOneColor) {
        this.dotOneColor = dotOneColor;
    }

    public void setDotThreeColor(int dotThreeColor) {
        this.dotThreeColor = dotThreeColor;
    }

    public void setDotTwoColor(int dotTwoColor) {
        this.dotTwoColor = dotTwoColor;
    }
}
