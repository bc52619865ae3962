package app.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a run of digits with one fixed cell per digit, the width of the widest digit, so a number
 * keeps its width while its digits change (a clock, a count, a play time). Other characters keep
 * their own width.
 */
public class WidthSpan extends ReplacementSpan {
    private static final String DIGITS = "0123456789";

    private final String text;

    /** The context is the caller's; the span measures with the paint it is given. */
    public WidthSpan(Context context, String text) {
        this.text = text == null ? "" : text;
    }

    /** The width of the widest digit in the paint's font. */
    public float measureDigitWidth(Paint paint) {
        float max = 0f;
        for (int i = 0; i < DIGITS.length(); i++) {
            max = Math.max(max, paint.measureText(DIGITS, i, i + 1));
        }
        return max;
    }

    /** The width the span's own text takes: each digit one cell, the rest as measured. */
    public float computeSpanWidth(Paint paint) {
        return widthOf(paint, text, 0, text.length());
    }

    private float widthOf(Paint paint, CharSequence chars, int start, int end) {
        float cell = measureDigitWidth(paint);
        float width = 0f;
        for (int i = start; i < end; i++) {
            char c = chars.charAt(i);
            width += Character.isDigit(c) ? cell : paint.measureText(chars, i, i + 1);
        }
        return width;
    }

    @Override
    public int getSize(Paint paint, CharSequence chars, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return (int) Math.ceil(widthOf(paint, chars, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence chars, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        float cell = measureDigitWidth(paint);
        float left = x;
        for (int i = start; i < end; i++) {
            char c = chars.charAt(i);
            float own = paint.measureText(chars, i, i + 1);
            if (Character.isDigit(c)) {
                // Each digit is centred in its cell.
                canvas.drawText(chars, i, i + 1, left + (cell - own) / 2f, y, paint);
                left += cell;
            } else {
                canvas.drawText(chars, i, i + 1, left, y, paint);
                left += own;
            }
        }
    }
}
