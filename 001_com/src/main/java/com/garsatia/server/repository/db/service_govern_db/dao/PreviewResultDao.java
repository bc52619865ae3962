/*
 * Declares the operations callers use on stored preview results: clearing, listing, batch
 * insertion and queries built at call time.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import androidx.sqlite.db.SupportSQLiteQuery;


/**
 * Data access for preview results, which are looked up by service id.
 */
public interface PreviewResultDao {
    int clear();

    @Nullable
    PreviewResultEntity findByServiceId(String serviceId);

    /**
     * Marked nullable, so callers check for null before iterating instead of assuming an empty
     * list.
     */
    @Nullable
    List<PreviewResultEntity> getAll();

    /**
     * Accepts an ArrayList specifically and promises a non-null long array back.
     */
    @NotNull
    long[] insertAll(@NotNull ArrayList<PreviewResultEntity> entities);

    @Nullable
    List<PreviewResultEntity> rawQueryList(@NotNull SupportSQLiteQuery query);
}
