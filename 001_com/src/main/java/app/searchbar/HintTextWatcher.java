/*
 * Reacts after each edit of the layout's field n. Once the field holds text, it stops the hint: it
 * drops the pending post of c, hides d and e, cancels both AnimatorSets and clears p. Once the
 * field is empty again, it puts the stored text g back into f.
 */
package app.searchbar;

import android.animation.AnimatorSet;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.garberex.appcompat.searchview.COUIHintAnimationLayout;
import com.google.android.material.internal.TextWatcherAdapter;

public final class HintTextWatcher extends TextWatcherAdapter {
    public final COUIHintAnimationLayout layout;

    public HintTextWatcher(final COUIHintAnimationLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        final COUIHintAnimationLayout layout = this.layout;
        if (!TextUtils.isEmpty(layout.n.getText().toString())) {
            // Removing c first stops a queued post from running after the hint views are hidden.
            layout.removeCallbacks(layout.c);
            layout.d.setVisibility(View.GONE);
            layout.e.setVisibility(View.GONE);
            final AnimatorSet i = layout.i;
            // Each AnimatorSet is cancelled only if it exists and is still running, so a null or
            // idle set is left alone.
            if (i != null && i.isRunning()) {
                layout.i.cancel();
            }
            final AnimatorSet h = layout.h;
            if (h != null && h.isRunning()) {
                layout.h.cancel();
            }
            layout.p = false;
        }
        else if (!TextUtils.isEmpty(layout.g)) {
            layout.f.setText(layout.g);
            layout.f.setVisibility(View.VISIBLE);
            COUIHintAnimationLayout.a(layout).setVisibility(View.GONE);
        }
    }
}
