package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room access to result entities. Nullable returns mean callers must check for null as well as an
 * empty list.
 */
public interface ResultDao2 {
    @Nullable
    List<ResultEntity> getAll();

    @NotNull
    long[] insertAll(@NotNull List<ResultEntity> entities);

    int clear();

    int deleteByDomain(@NotNull String domain);

    @Nullable
    ResultEntity findByAction(@NotNull String action);

    @Nullable
    List<ResultEntity> findAllByDomain(@NotNull String domain);

    /**
     * The returned cursor is owned by the caller, who must close it.
     */
    @NotNull
    Cursor rawQueryCursor(@NotNull SupportSQLiteQuery query);

    int deleteEntities(@NotNull List<ResultEntity> entities);

    @NotNull
    Flow<List<ResultEntity>> observeAll();

    @Nullable
    List<ResultEntity> findByServiceId(@NotNull String serviceId);

    /**
     * The rows returned depend entirely on the query passed in, so the list is untyped.
     */
    @Nullable
    List rawQueryList(@NotNull SupportSQLiteQuery query);

    int deleteByIds(@NotNull ArrayList ids);

    @Nullable
    List<ResultEntity> findByActions(@NotNull List<String> actions);

    @Nullable
    String findFirstName(@NotNull String action);

    @Nullable
    List<ResultEntity> findByHost(@NotNull String host);

    int deleteByAction(@NotNull String action);

    @NotNull
    List<String> listActionsByDomain(@NotNull String domain);

    int countByDomain(@NotNull String domain);
}
