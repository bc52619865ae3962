/*
 * Declares the queries on stored SystemResultEntity rows: lookups by id, action, host package or a
 * start and end value, bulk insert and update, several kinds of delete, and a Flow of all rows.
 * Deletes and updates return an int, and insert returns a long array.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;


public interface SystemResultDao {
    int clearSystemResults();

    /**
     * Takes a whole list, so several host packages are handled in one call.
     */
    int deleteByHostPackages(List<String> hostPackages);

    int deleteByServiceAndInstance(String serviceId, String serviceInstanceId);

    int deleteRebootCleanResults();

    /**
     * Both create-time updates take the new create time first, then the row filters.
     */
    int updateCreateTimeByServiceId(long createTime, String serviceId);

    int updateCreateTimeByInstance(long createTime, String serviceId, String serviceInstanceId);

    /**
     * Deletes the rows whose expiry has passed both by wall-clock time and by elapsed realtime
     * since boot.
     */
    int deleteExpiredResults(long time, long bootTime);

    /**
     * Varargs let a caller pass one entity or many.
     */
    int deleteSystemResults(SystemResultEntity... systemResultEntityArr);

    int deleteSystemResultsByIds(List<String> list);

    List<SystemResultEntity> getAllSystemResults();

    SystemResultEntity getSystemResultById(String str);

    List<SystemResultEntity> getSystemResultsByIds(ArrayList<String> arrayList);

    List<SystemResultEntity> getSystemResultsByActions(ArrayList<String> actions);

    List<SystemResultEntity> getSystemResultsByHostPackage(String hostPackage);

    List<SystemResultEntity> getSystemResultsInRange(long start, long end);

    long[] insertSystemResults(ArrayList<SystemResultEntity> arrayList);

    /**
     * Unlike getAllSystemResults, this returns a Flow instead of a one-off list.
     */
    Flow<List<SystemResultEntity>> observeSystemResults();

    int updateSystemResults(List<SystemResultEntity> list);
}
