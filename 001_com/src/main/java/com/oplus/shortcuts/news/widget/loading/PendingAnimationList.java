/*
 * Wrapper around a mutable list of GradientAnimationLauncher objects.
 */
package com.oplus.shortcuts.news.widget.loading;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class PendingAnimationList {

    @NotNull
    public final ArrayList<GradientAnimationLauncher> pending = new ArrayList<>();
}
