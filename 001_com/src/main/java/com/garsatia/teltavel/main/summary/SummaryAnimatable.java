/*
 * Animation contract for the summary: show, hide, animate to a visibility with an end action, and
 * start, stop and query running.
 */
package com.garsatia.teltavel.main.summary;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface SummaryAnimatable {

   boolean isRunning();

   void show(@NotNull Function0<Unit> action);

   void hide(@NotNull Function0<Unit> action);

   void animateTo(boolean visible, @NotNull Function0<Unit> onEnd);

   void start();

   void stop();
}
