/*
 * Handles each animation frame according to the type given to the constructor. Type 0 treats
 * target as the search bar owner and sets translationX on view b unless F is true. Every other
 * type passes target and the animator to TeltaVelLinearLayout.updateTitleAlpha.
 */
package app.searchbar;

import android.animation.ValueAnimator;

import com.garberex.appcompat.searchview.COUISearchBar;
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout;

/** Update listener shared by two owners; type 0 drives the search bar, any other type the AI flow layout. */
public final class SwitchingAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * type fixes which class target must be; a mismatch throws ClassCastException on the first
     * frame.
     */
    public final int type;

    public final Object target;

    public SwitchingAnimatorUpdater(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (type) {
            case 0:
                final COUISearchBar searchBar = ((COUISearchBar.a_2)target).this$0;
                searchBar.getClass();
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                // While F is true, type 0 leaves b's translation as it is.
                if (!searchBar.F) {
                    searchBar.b.setTranslationX((1.0f - floatValue) * 0);
                }
                break;
            default:
                TeltaVelLinearLayout.updateTitleAlpha((TeltaVelLinearLayout) target, valueAnimator);
                break;
        }
    }
}
