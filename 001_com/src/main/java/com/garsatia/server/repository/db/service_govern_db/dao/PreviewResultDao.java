package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import androidx.sqlite.db.SupportSQLiteQuery;


/**
 * Data access for preview results, which are looked up by session id.
 */
public interface PreviewResultDao {
    int clear();

    @Nullable
    PreviewResultEntity findByKey(@NotNull String sessionId);

    @Nullable
    List<PreviewResultEntity> getAll();

    @NotNull
    long[] insertAll(@NotNull ArrayList entities);

    /**
     * The element type of the returned list depends on the query that is passed in.
     */
    @Nullable
    List rawQueryList(@NotNull SupportSQLiteQuery query);
}
