package app.card;

import android.text.style.ForegroundColorSpan;

/**
 * Colours a range of a card text with one colour.
 */
public class ColorSpan extends ForegroundColorSpan {
    public ColorSpan(int color) {
        super(color);
    }
}
