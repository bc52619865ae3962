/*
 * Declares one UIData transform whose input must be non-null and whose result may be null, so
 * callers must check it.
 */
package com.oplus.garsatia.ums.cardservice.domain.card.cache;

import com.oplus.pantanal.ums.cardservice.valueobject.UIData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UIDataProcessor {
    @Nullable
    UIData process(@NotNull UIData uiData);
}
