/*
 * Declares the brand icon store: cloud and local URL lookups by brand code, full listing, single
 * insert and deletion of several brand codes at once.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity;

import java.util.List;


public interface BrandIconDao {
    void deleteByBrandCodes(List<String> brandCodes);

    List<BrandIconEntity> getAll();

    String findCloudUrl(String brandCode);

    long insert(BrandIconEntity entity);

    String findLocalUrl(String brandCode);
}
