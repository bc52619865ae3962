package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queries and writes for the subdomain service cache; list results may be null.
 */
public interface SubdomainServiceDao2 {
    @Nullable
    List<SubdomainServiceEntity> getSubdomainServicesBySubdomain(@NotNull String subdomain);

    @Nullable
    List<SubdomainServiceEntity> getSubdomainServicesByIds(@NotNull List<String> ids);

    @Nullable
    List<SubdomainServiceEntity> getAllSubdomainServices();

    /**
     * Returns one row id per inserted entity, in input order.
     */
    @NotNull
    long[] insertSubdomainServices(@NotNull List<SubdomainServiceEntity> entities);

    /**
     * Returns the number of rows removed.
     */
    int deleteSubdomainServices(@NotNull List<String> ids);
}
