/*
 * On each frame it sets alpha to 1 minus the animated value on the search bar's views f and g,
 * skipping any that is null. For example, a value of 0.25 gives alpha 0.75.
 */
package app.searchbar;

import android.animation.ValueAnimator;
import android.view.View;

import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchBarFadeOutUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final COUISearchBar.a_2 owner;

    public SearchBarFadeOutUpdater(COUISearchBar.a_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final COUISearchBar searchBar = this.owner.this$0;
        searchBar.getClass();
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        final View f = searchBar.f;
        if (f != null) {
            // The alpha falls as the value rises, so a value running from 0 to 1 takes the view
            // from opaque to transparent.
            f.setAlpha(1.0f - floatValue);
        }
        final View g = searchBar.g;
        if (g != null) {
            g.setAlpha(1.0f - floatValue);
        }
    }
}
