package com.oplus.ule.lite.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The round plate a "plate" widget shows its value on: one light disc filling the view. */
public class PlateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlateView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#33FFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
