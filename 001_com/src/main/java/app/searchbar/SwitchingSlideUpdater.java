package app.searchbar;

import android.animation.ValueAnimator;
import android.view.View;

import com.garberex.appcompat.searchview.COUISearchBar;
import com.garsatia.teltavel.main.view.TeltaVelLinearLayout;

/** Update listener shared by two owners; type 0 drives the search bar, any other type the AI flow layout. */
public final class SwitchingSlideUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int type;

    public final Object target;

    public SwitchingSlideUpdater(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The type chooses how target is cast: 0 expects COUISearchBar.a_2 and any other value
        // expects TeltaVelLinearLayout.
        switch (type) {
            case 0:
                final Object owner = this.target;
                final COUISearchBar searchBar = ((COUISearchBar.a_2)owner).this$0;
                searchBar.getClass();
                final float floatValue = (float)valueAnimator.getAnimatedValue();
                final View f = searchBar.f;
                if (f != null) {
                    // Multiplying by 0 makes the translation of f and g always 0.
                    f.setTranslationX(-floatValue * 0);
                }
                final View g = searchBar.g;
                if (g != null) {
                    g.setTranslationX(-floatValue * 0);
                }
                break;
            default:
                TeltaVelLinearLayout.updateCardAlpha((TeltaVelLinearLayout) target, valueAnimator);
                break;
        }
    }
}
