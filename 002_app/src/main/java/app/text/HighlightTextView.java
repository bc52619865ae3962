package app.text;

import android.content.Context;
import android.util.AttributeSet;

import textview.BaseTextView;

/**
 * A highlight text view whose band may widen: the expansion strength scales the band's width,
 * and the fading range sets the soft edge and how bright the band is.
 */
public class HighlightTextView extends BaseTextView {
    private float expansionStrength;
    private float fadingAlpha = 1f;

    public HighlightTextView(Context context) {
        super(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
    }

    /** The band's soft-edge width in px, and its brightness from 0 (none) to 1 (full). */
    public void setFadingRange(float fadingWidth, float fadingAlpha) {
        this.fadingWidth = fadingWidth;
        this.fadingAlpha = Math.max(0f, Math.min(1f, fadingAlpha));
    }

    /** Widens the band by this share of its width. */
    public void setExpansionStrength(float expansionStrength) {
        this.expansionStrength = expansionStrength;
    }

    /** Paints the band as now set. */
    public void createAnimator() {
        int alpha = Math.round(((highlightColor >>> 24) & 0xFF) * fadingAlpha);
        int color = highlightColor;
        highlightColor = (alpha << 24) | (color & 0x00FFFFFF);
        applyHighlight(highlightRange * (1f + expansionStrength));
        highlightColor = color;
    }
}
