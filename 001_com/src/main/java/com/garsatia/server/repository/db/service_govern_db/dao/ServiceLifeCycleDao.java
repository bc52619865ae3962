package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores service life cycle records. The delete and update methods return affected row counts, and
 * insert returns the new row id.
 */
public interface ServiceLifeCycleDao {
    @Nullable
    List<ServiceLifeCycleEntity> getAllServiceLifeCycles();

    long insertServiceLifeCycle(@NotNull ServiceLifeCycleEntity serviceLifeCycleEntity);

    int deleteServiceLifeCycleById(long id);

    int deleteServiceLifeCycleByKeys(@NotNull String serviceId, @NotNull String serviceInstanceId);

    int updateLifeCycleByKeys(@NotNull String serviceId, @NotNull String serviceInstanceId);

    int updateLifeCycleState(long id, @NotNull String state);
}
