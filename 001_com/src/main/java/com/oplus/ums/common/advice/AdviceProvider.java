/*
 * Contract exposing an advice tag, an optional message and whether the advice is visible.
 */
package com.oplus.ums.common.advice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdviceProvider {
    @Nullable
    String getMessage();

    @NotNull
    String getTag();

    boolean isVisible();
}
