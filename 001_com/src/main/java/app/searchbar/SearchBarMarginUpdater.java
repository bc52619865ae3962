/*
 * Uses the same step scheme as the decrementing updater but adds the step. Each frame computes n =
 * (int)(value * -b), adds n - a to the top margin, saves n in owner.a and requests a new layout.
 */
package app.searchbar;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarMarginUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar.a_2 owner = this.owner;
        owner.getClass();
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        owner.this$0.getClass();
        // Example: b = 40 and a = 0 at start. A value of 0.25 gives n = -10, so the margin drops
        // by 10; at value 1 the total change reaches -40.
        final int n = (int)(floatValue * (0 - owner.b));
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)this.owner.this$0.getLayoutParams();
        marginLayoutParams.topMargin = marginLayoutParams.topMargin + (n - this.owner.a);
        // The first frame's step is measured against whatever a holds when the animation starts.
        this.owner.a = n;
        this.owner.this$0.requestLayout();
    }
}
