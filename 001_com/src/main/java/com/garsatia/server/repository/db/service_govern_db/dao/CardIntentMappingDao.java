/*
 * Declares id-list lookup, row count, clearing and batch insert returning a long array for ElleNo
 * records.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import app.seedling.ElleNo;

import java.util.ArrayList;
import java.util.List;


public interface CardIntentMappingDao {
    List<ElleNo> findByIds(ArrayList<String> ids);

    int count();

    void clear();

    long[] insertAll(List<ElleNo> list);
}
