package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;


/**
 * Room access to scene results; nullable list returns mean callers must check for null as well as
 * empty.
 */
public interface SceneResultDao2 {
    List<SceneResultEntity> getAll();

    long[] insertAll(List<SceneResultEntity> entities);

    int updateResult(long id, String state);

    int clear();

    int deleteByInstanceId(String instanceId);

    SceneResultEntity findByInstanceId(String instanceId);

    Cursor selectAllCursor();

    /**
     * The returned cursor is owned by the caller, who must close it.
     */
    Cursor rawQueryCursor(SupportSQLiteQuery query);

    int deleteEntities(List<SceneResultEntity> entities);

    Flow<List<SceneResultEntity>> observeAll();

    List<SceneResultEntity> findAllByServiceId(String serviceId);

    /**
     * Takes a time and an instance id; which row counts as latest depends on the query bound to
     * it.
     */
    SceneResultEntity findLatest(long time, String instanceId);

    SceneResultEntity findByIdAndInstance(long id, String instanceId);

    List<SceneResultEntity> findByIds(ArrayList<String> ids);

    int countByInstanceId(String instanceId);

    int countByTime(long time, String instanceId);
}
