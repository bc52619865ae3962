package com.oplus.ums.common.rus;

import ni.d_2;

import org.jetbrains.annotations.NotNull;

public final class RusHolder {

    /**
     * Shared final instance that is never reassigned after the class loads.
     */
    @NotNull
    public static final d_2 instance = kotlin.a_2.c(new androidx.window.area.c_2(2));
}
