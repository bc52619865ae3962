package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.BrandDescInfo;
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity;

import java.util.ArrayList;
import java.util.List;


/**
 * Room access to sub-domain entries. A sub-domain is keyed by sub-domain plus brand code, as the
 * key-based lookups show.
 */
public interface SubDomainDao {
    List<SubDomainEntity> getAll();

    long[] insertAll(List<SubDomainEntity> entities);

    List<SubDomainEntity> findBySubDomain(String subDomain);

    int clear();

    List<SubDomainEntity> findByNames(List<String> names);

    int deleteBySubDomains(ArrayList<String> subDomains);

    int getSupportEntry(String subDomain, String brandCode);

    SubDomainEntity findBySubDomainAndBrandCode(String subDomain, String brandCode);

    /**
     * Returns the number of rows in the table.
     */
    int getRowCount();

    String findBrandIcon(String brandCode);

    ServiceSwitchEntity findSwitchByKey(String action, String domain);

    List<String> listExpiredSubDomains(long now, long expireDuration);

    List<BrandDescInfo> findBrandDescs(ArrayList<String> brandCodes);

    /**
     * Of the given sub-domains, those whose cache has expired at now.
     */
    List<String> findExpiredSubDomains(ArrayList<String> subDomains, long now, long expireDuration);
}
