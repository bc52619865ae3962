/*
 * Contract for stored seedling card configs. It offers whole-table and per-package reads, a row
 * count, a plain insert and a replaceAll over the same entity list, and a category query returning
 * SeedlingLocalId values.
 */
package com.oplus.ums.card.configuration.data;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig;
import com.oplus.ums.card.configuration.data.entity.SeedlingLocalId;

public interface SeedlingCardConfigDao {

    @NotNull
    List<SeedlingLocalCardConfig> getAll();

    @NotNull
    List<SeedlingLocalCardConfig> getByPackage(@NotNull String packageName);

    int count();

    void insertAll(@NotNull List<SeedlingLocalCardConfig> configs);

    void replaceAll(@NotNull List<SeedlingLocalCardConfig> configs);

    @NotNull
    List<SeedlingLocalId> getCategories();
}
