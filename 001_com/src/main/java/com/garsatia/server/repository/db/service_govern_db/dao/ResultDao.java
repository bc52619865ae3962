package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.ElleNo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * findByIds may return null; count and clear cover the whole table.
 */
public interface ResultDao {
    @Nullable
    List findByIds(@NotNull ArrayList ids);

    int count();

    void clear();

    /**
     * Returns row ids in input order.
     */
    @NotNull
    long[] insertAll(@NotNull List<ElleNo> list);
}
