/*
 * Hosts a flipping number in a ViewSwitcher whose current child is a NumberFlipView. It forwards
 * width and colour to that child, and stops any running flip animation when the switcher is
 * attached to or detached from a window.
 */
package app.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

public class NumberFlipSwitcher extends ViewSwitcher {
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * Only animations that have started and not yet ended are reset and cancelled, so idle or
     * finished animations are left as they are.
     */
    private void cancelAnimations() {
        inAnimation = getInAnimation();
        outAnimation = getOutAnimation();
        if (inAnimation != null && inAnimation.hasStarted() && !inAnimation.hasEnded()) {
            inAnimation.reset();
            inAnimation.cancel();
        }
        if (outAnimation != null && outAnimation.hasStarted() && !outAnimation.hasEnded()) {
            outAnimation.reset();
            outAnimation.cancel();
        }
    }

    public NumberFlipView getNumberFlipView() {
        // Casts the current child without checking its type, so every child put into this switcher
        // must be a NumberFlipView.
        return (NumberFlipView) getCurrentView();
    }

    @Override
    protected void onAttachedToWindow() {
        cancelAnimations();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    public void setMaxAvailableWidth(int width) {
        ((NumberFlipView) getCurrentView()).setMaxAvailableWidth(width);
    }

    public void setTextColor(int color) {
        ((NumberFlipView) getCurrentView()).setColor(color);
    }

    public NumberFlipSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
