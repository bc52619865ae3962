/*
 * Changes the search bar's top margin by the difference between this frame's offset and the
 * previous one, subtracting it. The previous offset is kept in owner.a, so only the step since the
 * last frame is applied.
 */
package app.searchbar;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarMarginDecrementUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarMarginDecrementUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar.a_2 owner = this.owner;
        owner.getClass();
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        owner.this$0.getClass();
        // n = (int)(value * -b), truncated. Example: b = 40 and value 0.5 give n = -20; with a =
        // -10 the step is -10, and subtracting it raises topMargin by 10.
        final int n = (int)(floatValue * (0 - owner.b));
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)this.owner.this$0.getLayoutParams();
        marginLayoutParams.topMargin -= n - this.owner.a;
        // Storing n keeps the next frame's step relative to this one; without it the steps would
        // add up again and again.
        this.owner.a = n;
        this.owner.this$0.requestLayout();
    }
}
