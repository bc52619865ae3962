package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room access to scene results; nullable list returns mean callers must check for null as well as
 * empty.
 */
public interface SceneResultDao2 {
    @Nullable
    List<SceneResultEntity> getAll();

    @NotNull
    long[] insertAll(@NotNull List<SceneResultEntity> entities);

    int updateResult(long id, @NotNull String state);

    int clear();

    int deleteByInstanceId(@NotNull String instanceId);

    @Nullable
    SceneResultEntity findByInstanceId(@NotNull String instanceId);

    @Nullable
    Cursor selectAllCursor();

    /**
     * The returned cursor is owned by the caller, who must close it.
     */
    @NotNull
    Cursor rawQueryCursor(@NotNull SupportSQLiteQuery query);

    int deleteEntities(@NotNull List<SceneResultEntity> entities);

    @NotNull
    Flow<List<SceneResultEntity>> observeAll();

    @Nullable
    List<SceneResultEntity> findAllByServiceId(@NotNull String serviceId);

    /**
     * Takes a time and an instance id; which row counts as latest depends on the query bound to
     * it.
     */
    @Nullable
    SceneResultEntity findLatest(long time, @NotNull String instanceId);

    @Nullable
    SceneResultEntity findByIdAndInstance(long id, @NotNull String instanceId);

    @Nullable
    List findByIds(@NotNull ArrayList ids);

    int countByInstanceId(@NotNull String instanceId);

    int countByTime(long time, @NotNull String instanceId);
}
