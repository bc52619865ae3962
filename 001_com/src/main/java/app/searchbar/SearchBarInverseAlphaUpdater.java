/*
 * On each frame it sets the search bar's view b to alpha 1 minus the animated value, so 0.4 gives
 * 0.6. Frames are skipped while F is true.
 */
package app.searchbar;

import android.animation.ValueAnimator;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarInverseAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarInverseAlphaUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar.a_2 owner = this.owner;
        // These getClass calls throw NullPointerException if owner or this$0 is null.
        owner.getClass();
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        final COUISearchBar searchBar = owner.this$0;
        searchBar.getClass();
        if (!searchBar.F) {
            searchBar.b.setAlpha(1.0f - floatValue);
        }
    }
}
