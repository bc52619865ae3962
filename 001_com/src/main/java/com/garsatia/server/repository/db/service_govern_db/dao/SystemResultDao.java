package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DAO for system decision results. The int return values are row counts, and insert returns the
 * row ids.
 */
public interface SystemResultDao {
    int clearSystemResults();

    int countByIds(@NotNull List<String> list);

    int countByServiceAndAction(@NotNull String str, @NotNull String str2);

    int countSystemResults();

    /**
     * Both delete methods take a time bound first, then the string filters.
     */
    int deleteBeforeTime(long j, @NotNull String str);

    int deleteByTimeAndService(long j, @NotNull String str, @NotNull String str2);

    /**
     * The range bounds are a start and an end time; whether each end is included depends on the
     * SQL.
     */
    int deleteInRange(long j, long j2);

    int deleteSystemResults(@NotNull SystemResultEntity... systemResultEntityArr);

    int deleteSystemResultsByIds(@NotNull List<String> list);

    @Nullable
    List<SystemResultEntity> getAllSystemResults();

    @Nullable
    SystemResultEntity getSystemResultById(@NotNull String str);

    @Nullable
    List getSystemResultsByIds(@NotNull ArrayList arrayList);

    @Nullable
    List getSystemResultsByKeys(@NotNull ArrayList arrayList);

    @Nullable
    List<SystemResultEntity> getSystemResultsByService(@NotNull String str);

    @NotNull
    List<SystemResultEntity> getSystemResultsInRange(long j, long j2);

    @NotNull
    long[] insertSystemResults(@NotNull ArrayList arrayList);

    /**
     * Flow that emits the full result list again each time the table changes.
     */
    @NotNull
    Flow<List<SystemResultEntity>> observeSystemResults();

    int updateSystemResults(@NotNull List<SystemResultEntity> list);
}
