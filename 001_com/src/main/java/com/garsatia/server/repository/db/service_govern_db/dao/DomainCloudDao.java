package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for the domain_cloud_entity table, which maps each sub-domain to its domain.
 */
public interface DomainCloudDao {
    /**
     * Returns the number of rows removed.
     */
    int clear();

    @Nullable
    DomainCloudEntity findBySubDomain(@NotNull String subDomain);

    @NotNull
    List<DomainCloudEntity> getAll();

    @NotNull
    long[] insertAll(@NotNull List<DomainCloudEntity> entities);

    int getColumnCount();
}
