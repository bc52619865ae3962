package app.searchbar;

import android.animation.ValueAnimator;

import com.garsatia.teltavel.main.view.TeltaVelLinearLayout;

/** Update listener shared by two owners; type 0 drove the search bar (not built), any other type the AI flow layout. */
public final class SwitchingSlideUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int type;

    public final Object target;

    public SwitchingSlideUpdater(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The type chooses how target is cast: any type but 0 expects TeltaVelLinearLayout. Type 0
        // (the vendor UI library's search bar internals, which the tree lacks) is not built.
        switch (type) {
            default:
                ((TeltaVelLinearLayout) target).updateCardViewsAlpha(valueAnimator);
                break;
        }
    }
}
