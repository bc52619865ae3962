package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.entry.NordeViaEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for fluid cloud entities; int returns are affected-row counts or counts, as the
 * method names say.
 */
public interface NordeViaDao {
    @NotNull
    List<NordeViaEntity> getAllServices();

    @NotNull
    List<NordeViaEntity> getAllEntities();

    @NotNull
    long[] insertAll(@NotNull List<NordeViaEntity> entities);

    /**
     * Returns one row id per entity, in input order.
     */
    @NotNull
    long[] upsertAll(@NotNull List<NordeViaEntity> entities);

    int deleteByServiceId(@NotNull String serviceId);

    int deleteByServiceIds(@NotNull List<String> serviceIds);

    int updateEntity(@NotNull NordeViaEntity entity);

    /**
     * Returns null when no row has this serviceId.
     */
    @Nullable
    NordeViaEntity findByServiceId(@NotNull String serviceId);

    @Nullable
    List<NordeViaEntity> findByServiceIds(@NotNull List<String> serviceIds);

    @Nullable
    List findAll();

    @Nullable
    List findByIds(@NotNull ArrayList serviceIds);

    int countByIds(@NotNull ArrayList serviceIds);

    /**
     * Call sites must keep the order of value, flag and serviceId as declared.
     */
    int updateSwitch(int value, int flag, @NotNull String serviceId);

    int deleteByIdList(@NotNull ArrayList serviceIds);

    int updateByIds(@NotNull ArrayList serviceIds);

    int updateStatusByIds(int status, @NotNull ArrayList serviceIds);

    int updateStatusForIds(int status, int flag, @NotNull ArrayList serviceIds);

    int countByName(@NotNull String name);

    int countByServiceId(@NotNull String serviceId);
}
