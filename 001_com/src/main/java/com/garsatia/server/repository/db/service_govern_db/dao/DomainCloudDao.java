/*
 * Declares storage for sub-domain to domain mappings: clearing, lookup by sub-domain, listing,
 * batch insert and row counting.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity;

import java.util.List;


public interface DomainCloudDao {
    int clear();

    DomainCloudEntity findBySubDomain(String subDomain);

    List<DomainCloudEntity> getAll();

    long[] insertAll(List<DomainCloudEntity> entities);

    int getRowCount();
}
