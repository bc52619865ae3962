package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for brand_icon_table, where each brand code keeps both a cloud URL and a local URL.
 */
public interface BrandIconDao {
    /**
     * Removes the rows whose brand codes appear in the list.
     */
    void deleteByBrandCodes(@NotNull List<String> brandCodes);

    @NotNull
    List<BrandIconEntity> getAll();

    @Nullable
    String findCloudUrl(@NotNull String brandCode);

    long insert(@NotNull BrandIconEntity entity);

    @Nullable
    String findLocalUrl(@NotNull String brandCode);
}
