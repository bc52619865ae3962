/*
 * Listens to one hint layout's animator. On start it puts the stored hint text g into the view
 * returned by the layout's static a() and shows that view. On end it stores that view in f and
 * runs a pending c() if t is set.
 */
package app.searchbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.garberex.appcompat.searchview.COUIHintAnimationLayout;

public final class HintAnimatorListener extends AnimatorListenerAdapter {
    public final COUIHintAnimationLayout layout;

    public HintAnimatorListener(final COUIHintAnimationLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        final COUIHintAnimationLayout layout = this.layout;
        layout.f = COUIHintAnimationLayout.a(layout);
        // t is cleared right after c(), so each time t is set it causes at most one call to c().
        if (layout.t) {
            layout.c();
            layout.t = false;
        }
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        super.onAnimationStart(animator);
        final COUIHintAnimationLayout layout = this.layout;
        COUIHintAnimationLayout.a(layout).setText(layout.g);
        COUIHintAnimationLayout.a(layout).setVisibility(View.VISIBLE);
    }
}
