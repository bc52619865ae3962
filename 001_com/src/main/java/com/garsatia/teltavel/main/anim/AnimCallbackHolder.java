package com.garsatia.teltavel.main.anim;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable list of the animations that one chain step collects; callers add and read entries directly.
 */
public final class AnimCallbackHolder {

    @NotNull
    public final ArrayList<AnimationLauncher> callbacks = new ArrayList<>();
}
