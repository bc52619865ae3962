/*
 * Declares the operations on decision result entities: lookups by service id, package name, action
 * or a batch of service ids, a bulk insert that yields a long array, deletes by service id,
 * instance id, sub-domains or entity list that yield an int count, and a Flow over all rows.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;


public interface DecisionResultDao {
    List<ResultEntity> getAll();

    long[] insertAll(List<ResultEntity> entities);

    int clear();

    int deleteByServiceId(String serviceId);

    ResultEntity getByServiceId(String serviceId);

    List<ResultEntity> findAllByPackageName(String packageName);

    /**
     * rawQueryCursor and rawQueryList run a SupportSQLiteQuery the caller builds, so the SQL and
     * the columns it selects are set at the call site. The Cursor form hands back an open cursor
     * that the caller must close.
     */
    Cursor rawQueryCursor(SupportSQLiteQuery query);

    int deleteEntities(List<ResultEntity> entities);

    Flow<List<ResultEntity>> observeAll();

    List<ResultEntity> findByServiceId(String serviceId);

    List<ResultEntity> rawQueryList(SupportSQLiteQuery query);

    int deleteBySubdomains(ArrayList<String> subdomains);

    List<ResultEntity> findByServiceIds(List<String> serviceIds);

    /**
     * Yields a single String for an action, not an entity, unlike the other find methods.
     */
    String findFirstName(String action);

    List<ResultEntity> findByAction(String action);

    int deleteByServiceInstanceId(String serviceInstanceId);

    List<String> listByPackage(String pkg);

    int countByAction(String action);
}
