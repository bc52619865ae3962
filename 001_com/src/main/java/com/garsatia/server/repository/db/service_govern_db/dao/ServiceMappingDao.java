package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Data access for ServiceMapping rows.
 */
public interface ServiceMappingDao {
    /**
     * Returns the number of rows deleted.
     */
    int clear();

    int count();

    @NotNull
    List findByIds(@NotNull ArrayList ids);

    /**
     * Returns one row id per inserted mapping, in input order.
     */
    @NotNull
    long[] insertAll(@NotNull List<ServiceMapping> list);
}
