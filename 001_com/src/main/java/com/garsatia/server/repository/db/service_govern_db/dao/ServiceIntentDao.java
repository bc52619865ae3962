package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.Mapping;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for Mapping rows in the service intent mapping table.
 */
public interface ServiceIntentDao {
    @Nullable
    List<Mapping> findAll();

    @Nullable
    List<Mapping> findByServiceId(@NotNull String serviceId);

    @Nullable
    List findByIds(@NotNull ArrayList ids);

    /**
     * Returns one row id for each inserted mapping, in input order.
     */
    @NotNull
    long[] insertAll(@NotNull List<Mapping> mappings);

    void clear();

    int count();
}
