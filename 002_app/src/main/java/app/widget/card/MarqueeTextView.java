/*
 * A single-line text view set up for a marquee with horizontal fading edges, which also holds
 * width, height, number and colon widths and an animator for other code to set and read. Its
 * setText ignores text equal to what is shown and stores plain text as spannable.
 */
package app.widget.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.text.HighlightTextView;

import java.util.Objects;

public class MarqueeTextView extends HighlightTextView {
    /**
     * Both widths start at -1 and change only through their setters.
     */
    public float maxNumWidth = -1f;
    public float colonWidth = -1f;
    private int width;
    private int height;
    private ValueAnimator valueAnimator;
    private boolean animPlaying = false;

    public MarqueeTextView(Context context) {
        super(context);
        initView(context);
    }

    /** The capsule buttons' layouts inflate it. */
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Marquee ellipsizing scrolls only while the view is selected, which updateSelected toggles.
     */
    private void initView(Context context) {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine(true);
        setHorizontalFadingEdgeEnabled(true);
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
        setFadingRange(0.0F, 1.0F);
        setHighlightRange(0.0F);
        createAnimator();
    }

    public float getColonWidth() {
        return this.colonWidth;
    }

    public int getMHeight() {
        return this.height;
    }

    public int getMWidth() {
        return this.width;
    }

    public float getMaxNumWidth() {
        return this.maxNumWidth;
    }

    public ValueAnimator getValueAnimator() {
        return this.valueAnimator;
    }

    public void updateSelected(boolean selected) {
        setSelected(selected);
    }

    public void setAnimPlaying(boolean playing) {
        this.animPlaying = playing;
    }

    public void setColonWidth(float width) {
        this.colonWidth = width;
    }

    public void setMHeight(int height) {
        this.height = height;
    }

    public void setMWidth(int width) {
        this.width = width;
    }

    public void setMaxNumWidth(float width) {
        this.maxNumWidth = width;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Strings are compared by content with TextUtils.equals and other sequences with
        // Objects.equals; equal text returns without calling super, so the shown text is left as
        // it is.
        if (!(text instanceof String ? TextUtils.equals(text, getText()) : Objects.equals(text, getText()))) {
            if (type == null) {
                type = BufferType.NORMAL;
            }
            // A null or NORMAL buffer type is raised to SPANNABLE; other types are passed through
            // unchanged.
            if (BufferType.NORMAL != type) {
                super.setText(text, type);
            } else {
                super.setText(text, BufferType.SPANNABLE);
            }
        }
    }

    public void setValueAnimator(ValueAnimator valueAnimator) {
        this.valueAnimator = valueAnimator;
    }
}
