package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.BrandDescInfo;
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity;

import java.util.ArrayList;
import java.util.List;


/**
 * Room access to sub-domain entries. A sub-domain is keyed by action plus domain, as the key-based
 * lookups show.
 */
public interface SubDomainDao {
    List<SubDomainEntity> getAll();

    long[] insertAll(List<SubDomainEntity> entities);

    List<SubDomainEntity> findByAction(String action);

    int clear();

    List<SubDomainEntity> findByNames(List<String> names);

    int deleteByIds(ArrayList<String> ids);

    int deleteByKey(String action, String domain);

    SubDomainEntity findByActionAndDomain(String action, String domain);

    /**
     * Returns a count from the table despite the name; what it counts depends on its query.
     */
    int getColumnCount();

    String findDomainOf(String action);

    ServiceSwitchEntity findSwitchByKey(String action, String domain);

    List<String> listActionsBetween(long start, long end);

    List<BrandDescInfo> findByIds(ArrayList<String> ids);

    /**
     * Pages the id lookup: limit caps the number of rows and offset skips rows first.
     */
    List<String> findByIdsInRange(ArrayList<String> ids, long limit, long offset);
}
