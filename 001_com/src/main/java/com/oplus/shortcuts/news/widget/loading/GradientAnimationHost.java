/*
 * Contract for an object that drives a gradient animation on a target view. It is itself an
 * animator update listener and exposes the ObjectAnimator, a SpringAnimation state and the view.
 * Callers may set optional view and progress callbacks, push a progress value directly, or stop
 * it.
 */
package com.oplus.shortcuts.news.widget.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import physics.SpringAnimation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GradientAnimationHost extends ValueAnimator.AnimatorUpdateListener {
    @NotNull
    SpringAnimation getAnimationState();

    @NotNull
    ObjectAnimator getAnimator();

    @NotNull
    View getTargetView();

    void setCallbacks(@Nullable Function1<? super View, Unit> viewCallback, @Nullable Function1<? super Float, Unit> progressCallback);

    void setProgress(float progress);

    void stop();
}
