/*
 * Sets translationX on the search bar's view b from the animated value. This happens only when the
 * static a(searchBar) returns 1 and F is false; any other frame is ignored.
 */
package app.searchbar;

import android.animation.ValueAnimator;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarTranslationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarTranslationUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar searchBar = this.owner.this$0;
        searchBar.getClass();
        if (COUISearchBar.a(searchBar) == 1) {
            // The value is read only inside the mode check, so no cast happens in other modes.
            final float floatValue = (float)valueAnimator.getAnimatedValue();
            if (!searchBar.F) {
                searchBar.b.setTranslationX(floatValue * 0);
            }
        }
    }
}
