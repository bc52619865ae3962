/*
 * On each frame it copies the animator's float value straight into the alpha of the search bar's
 * view b. For example, a value of 0.3 sets alpha to 0.3.
 */
package app.searchbar;

import android.animation.ValueAnimator;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarAlphaValueUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarAlphaValueUpdater(COUISearchBar.a_2 owner) {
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
        // While F is true, frames are ignored and b keeps its current alpha.
        if (!searchBar.F) {
            searchBar.b.setAlpha(floatValue);
        }
    }
}
