package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping;

import java.util.ArrayList;
import java.util.List;


/**
 * Data access for ServiceMapping rows.
 */
public interface ServiceMappingDao {
    /**
     * Returns the number of rows deleted.
     */
    int clear();

    int count();

    List<ServiceMapping> findByIds(ArrayList<String> ids);

    /**
     * Returns one row id per inserted mapping, in input order.
     */
    long[] insertAll(List<ServiceMapping> list);
}
