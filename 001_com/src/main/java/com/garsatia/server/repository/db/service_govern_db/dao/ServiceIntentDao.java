/*
 * Declares the reads, bulk insert, clear and count operations on intent Mapping rows.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.Mapping;

import java.util.ArrayList;
import java.util.List;


public interface ServiceIntentDao {
    List<Mapping> findAll();

    List<Mapping> findByServiceId(String serviceId);

    List<Mapping> findByIds(ArrayList<String> ids);

    /**
     * The returned array holds one value per element of mappings, in the same order.
     */
    long[] insertAll(List<Mapping> mappings);

    void clear();

    int count();
}
