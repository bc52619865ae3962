package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Room access to sub-domain entries. A sub-domain is keyed by action plus domain, as the key-based
 * lookups show.
 */
public interface SubDomainDao {
    @Nullable
    List<SubDomainEntity> getAll();

    @NotNull
    long[] insertAll(@NotNull List<SubDomainEntity> entities);

    @Nullable
    List<SubDomainEntity> findByAction(@NotNull String action);

    int clear();

    @Nullable
    List<SubDomainEntity> findByNames(@NotNull List<String> names);

    int deleteByIds(@NotNull ArrayList ids);

    int deleteByKey(@NotNull String action, @NotNull String domain);

    @Nullable
    SubDomainEntity findByActionAndDomain(@NotNull String action, @NotNull String domain);

    /**
     * Returns a count from the table despite the name; what it counts depends on its query.
     */
    int getColumnCount();

    @Nullable
    String findDomainOf(@NotNull String action);

    @Nullable
    ServiceSwitchEntity findSwitchByKey(@NotNull String action, @NotNull String domain);

    @NotNull
    List<String> listActionsBetween(long start, long end);

    @Nullable
    List findByIds(@NotNull ArrayList ids);

    /**
     * Pages the id lookup: limit caps the number of rows and offset skips rows first.
     */
    @NotNull
    List findByIdsInRange(@NotNull ArrayList ids, long limit, long offset);
}
