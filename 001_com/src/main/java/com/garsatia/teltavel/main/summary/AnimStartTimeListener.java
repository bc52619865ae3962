/*
 * Animator listener that records the start time on the summary animator each time an animation
 * starts; cancel, end and repeat are ignored.
 */
package com.garsatia.teltavel.main.summary;

import android.animation.Animator;
import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;

public final class AnimStartTimeListener implements Animator.AnimatorListener {

    public final SummaryAnimator summaryAnimator;

    public AnimStartTimeListener(SummaryAnimator summaryAnimator) {
        this.summaryAnimator = summaryAnimator;
    }

    @Override
    public final void onAnimationCancel(@NotNull Animator animator) {
    }

    @Override
    public final void onAnimationEnd(@NotNull Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(@NotNull Animator animator) {
    }

    @Override
    public final void onAnimationStart(@NotNull Animator animator) {
        // Uptime excludes deep sleep, so elapsed times measured against this value are not
        // inflated while the device sleeps.
        long uptimeMillis = SystemClock.uptimeMillis();
        this.summaryAnimator.startTime = uptimeMillis;
    }
}
