/*
 * Single-method contract that takes a coroutine scope and a no-argument block that returns Unit.
 */
package com.oplus.shortcuts.news.widget.loading;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public interface GradientAnimationLauncher {
    void launch(@NotNull CoroutineScope coroutineScope, @NotNull Function0<Unit> block);
}
