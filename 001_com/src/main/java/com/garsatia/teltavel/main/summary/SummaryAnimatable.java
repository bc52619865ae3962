package com.garsatia.teltavel.main.summary;

import kotlin.jvm.functions.Function0;

import ni.o_2;

import org.jetbrains.annotations.NotNull;

/**
 * Lifecycle and visibility control for a summary animation.
 */
public interface SummaryAnimatable {

   void doOnStart(@NotNull Function0<o_2> action);

   boolean isRunning();

   void doOnEnd(@NotNull Function0<o_2> action);

   void animateVisibility(boolean visible, @NotNull Function0<o_2> onEnd);

   void start();

   void stop();
}
