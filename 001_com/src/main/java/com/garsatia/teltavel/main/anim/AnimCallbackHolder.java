package com.garsatia.teltavel.main.anim;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable, untyped list of callbacks; callers add and read entries directly.
 */
public final class AnimCallbackHolder {

    @NotNull
    public final ArrayList callbacks = new ArrayList<>();
}
