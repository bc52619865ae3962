package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;


/**
 * DAO for system decision results. The int return values are row counts, and insert returns the
 * row ids.
 */
public interface SystemResultDao {
    int clearSystemResults();

    int countByIds(List<String> list);

    int countByServiceAndAction(String str, String str2);

    int countSystemResults();

    /**
     * Both delete methods take a time bound first, then the string filters.
     */
    int deleteBeforeTime(long j, String str);

    int deleteByTimeAndService(long j, String str, String str2);

    /**
     * The range bounds are a start and an end time; whether each end is included depends on the
     * SQL.
     */
    int deleteInRange(long j, long j2);

    int deleteSystemResults(SystemResultEntity... systemResultEntityArr);

    int deleteSystemResultsByIds(List<String> list);

    List<SystemResultEntity> getAllSystemResults();

    SystemResultEntity getSystemResultById(String str);

    List<SystemResultEntity> getSystemResultsByIds(ArrayList<String> arrayList);

    List<SystemResultEntity> getSystemResultsByKeys(ArrayList<String> arrayList);

    List<SystemResultEntity> getSystemResultsByService(String str);

    List<SystemResultEntity> getSystemResultsInRange(long j, long j2);

    long[] insertSystemResults(ArrayList<SystemResultEntity> arrayList);

    /**
     * Flow that emits the full result list again each time the table changes.
     */
    Flow<List<SystemResultEntity>> observeSystemResults();

    int updateSystemResults(List<SystemResultEntity> list);
}
