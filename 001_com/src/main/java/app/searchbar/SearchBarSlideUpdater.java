/*
 * On each frame it sets translationX on the search bar's views f and g from the animated value.
 * Either view may be null and is then skipped, so the two can be present independently.
 */
package app.searchbar;

import android.animation.ValueAnimator;
import android.view.View;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarSlideUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarSlideUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar searchBar = this.owner.this$0;
        searchBar.getClass();
        // The animated value must be a Float; casting any other boxed type throws
        // ClassCastException.
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        final View f = searchBar.f;
        if (f != null) {
            f.setTranslationX(-floatValue * 0);
        }
        final View g = searchBar.g;
        if (g != null) {
            g.setTranslationX(-floatValue * 0);
        }
    }
}
