/*
 * Declares the storage for action mappings: wipe all, count, read every mapping, and bulk insert
 * returning a long array.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.ActionMapping;

import java.util.List;


public interface ActionMappingDao {
    void clear();

    int countActionMappings();

    List<ActionMapping> getAllActionMappings();

    long[] insertActionMappings(List<ActionMapping> list);
}
