/*
 * Declares the operations on cached SubdomainServiceEntity records: lookups by subdomain, by a
 * list of ids, or of all rows. It also declares a batch insert returning a long array and a delete
 * by id list.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity;

import java.util.List;


public interface SubdomainServiceDao {
    List<SubdomainServiceEntity> getSubdomainServicesBySubdomain(String subdomain);

    List<SubdomainServiceEntity> getSubdomainServicesByIds(List<String> ids);

    List<SubdomainServiceEntity> getAllSubdomainServices();

    long[] insertSubdomainServices(List<SubdomainServiceEntity> entities);

    int deleteSubdomainServices(List<String> ids);
}
