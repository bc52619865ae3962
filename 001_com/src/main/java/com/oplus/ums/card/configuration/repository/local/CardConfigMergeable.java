package com.oplus.ums.card.configuration.repository.local;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the given list into the ArrayList and returns an ArrayList.
 */
public interface CardConfigMergeable {
    @NotNull
    ArrayList mergeCardConfigs(@NotNull ArrayList arrayList, @NotNull List list);
}
