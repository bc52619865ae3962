package textview;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that can draw a bright band across its text: the band is centred on a position,
 * has a width and soft edges, and is painted in a highlight colour over the text colour. The
 * band is cleared once no position has been applied for the background timer's time.
 */
public class BaseTextView extends TextView {
    private static final int DEFAULT_HIGHLIGHT_COLOR = 0xE6FFFFFF;

    protected float highlightPosition;
    protected float fadingWidth;
    protected float highlightRange;
    protected int highlightColor = DEFAULT_HIGHLIGHT_COLOR;
    private int bgTimer;
    private final Runnable clearHighlight = this::clearHighlight;

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How long, in ms, the band stays after the last applied position; 0 keeps it. */
    public void setBgTimer(int bgTimer) {
        this.bgTimer = bgTimer;
    }

    /** The band's centre along the text and the width of its soft edges, in px. */
    public void setHighlightPosition(float position, float fadingWidth) {
        this.highlightPosition = position;
        this.fadingWidth = fadingWidth;
    }

    /** The width of the band's full-bright part, in px. */
    public void setHighlightRange(float range) {
        this.highlightRange = range;
    }

    public void setHighLightColor(int color) {
        this.highlightColor = color;
    }

    /** Paints the band as set; a band of no width paints the text plain. */
    public void applyHighlight() {
        applyHighlight(highlightRange);
    }

    protected void applyHighlight(float range) {
        float half = range / 2f;
        float start = highlightPosition - half - fadingWidth;
        float end = highlightPosition + half + fadingWidth;
        if (range <= 0f || end <= start) {
            clearHighlight();
            return;
        }
        float edge = fadingWidth / (end - start);
        int textColor = getCurrentTextColor();
        getPaint().setShader(new LinearGradient(start, 0f, end, 0f,
                new int[] {textColor, highlightColor, highlightColor, textColor},
                new float[] {0f, edge, 1f - edge, 1f}, Shader.TileMode.CLAMP));
        invalidate();
        removeCallbacks(clearHighlight);
        if (bgTimer > 0) {
            postDelayed(clearHighlight, bgTimer);
        }
    }

    public void clearHighlight() {
        removeCallbacks(clearHighlight);
        if (getPaint().getShader() != null) {
            getPaint().setShader(null);
            invalidate();
        }
    }
}
