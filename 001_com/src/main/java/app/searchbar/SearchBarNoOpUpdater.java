/*
 * Unboxes the animated value and calls getClass on owner and on its this$0, which throws
 * NullPointerException if either is null. It changes no state.
 */
package app.searchbar;

import android.animation.ValueAnimator;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarNoOpUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarNoOpUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar.a_2 owner = this.owner;
        owner.getClass();
        ((Float) valueAnimator.getAnimatedValue()).floatValue();
        owner.this$0.getClass();
    }
}
