/*
 * Ties a summary animation's lifecycle to the summary animator's state: start opens a trace
 * section, marks it running and makes its view fully opaque; end closes the section, runs every
 * registered end callback, then clears the running flag.
 */
package com.garsatia.teltavel.main.summary;

import android.animation.Animator;
import android.os.Trace;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class SummaryAnimatorListener implements Animator.AnimatorListener {

    public final SummaryAnimator summaryAnimator;

    public SummaryAnimatorListener(SummaryAnimator summaryAnimator) {
        this.summaryAnimator = summaryAnimator;
    }

    @Override
    public final void onAnimationCancel(@NotNull Animator animator) {
    }

    @Override
    public final void onAnimationEnd(@NotNull Animator animator) {
        // Closes the trace section opened on start; the platform also calls end after a cancel, so
        // cancelled runs close it too.
        Trace.endSection();
        Iterator it = ((ArrayList) this.summaryAnimator.endCallbacks.getValue()).iterator();
        while (it.hasNext()) {
            ((Function0) it.next()).invoke();
        }
        // Cleared after the callbacks, so they still observe the animation as running.
        this.summaryAnimator.running = false;
    }

    @Override
    public final void onAnimationRepeat(@NotNull Animator animator) {
    }

    @Override
    public final void onAnimationStart(@NotNull Animator animator) {
        Trace.beginSection("summary_anim");
        this.summaryAnimator.running = true;
        View view = this.summaryAnimator.view;
        if (view != null) {
            view.setAlpha(1.0f);
        }
    }
}
