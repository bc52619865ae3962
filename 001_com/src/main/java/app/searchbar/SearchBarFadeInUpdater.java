/*
 * On each frame it applies the animated float as alpha to the search bar's views f and g. Either
 * view may be null and is then skipped.
 */
package app.searchbar;

import android.animation.ValueAnimator;
import android.view.View;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarFadeInUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarFadeInUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar searchBar = this.owner.this$0;
        searchBar.getClass();
        // The animated value must be a Float; any other boxed type makes this cast throw
        // ClassCastException.
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        final View f = searchBar.f;
        if (f != null) {
            f.setAlpha(floatValue);
        }
        final View g = searchBar.g;
        if (g != null) {
            g.setAlpha(floatValue);
        }
    }
}
