/*
 * Declares the operations on scene result entities: lookups by instance id, service id, ids, or
 * scene with action, a bulk insert, deletes keyed by scene with service, scene with action,
 * instance id or entity list, a Flow of all rows, and two Cursor forms.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.flow.Flow;


public interface SceneResultDao {
    List<SceneResultEntity> getAll();

    long[] insertAll(List<SceneResultEntity> entities);

    int deleteBySceneAndService(long sceneId, String serviceId);

    int clear();

    int deleteByInstanceId(String instanceId);

    SceneResultEntity findByInstanceId(String instanceId);

    /**
     * Both Cursor methods hand back an open cursor that the caller must close; rawQueryCursor runs
     * whatever SupportSQLiteQuery the caller builds.
     */
    Cursor selectAllCursor();

    Cursor rawQueryCursor(SupportSQLiteQuery query);

    int deleteEntities(List<SceneResultEntity> entities);

    Flow<List<SceneResultEntity>> observeAll();

    List<SceneResultEntity> findAllByServiceId(String serviceId);

    /**
     * The newest result of the action in the scene, by timestamp.
     */
    SceneResultEntity findLatest(long sceneId, String action);

    /**
     * Matches on the id and the instance id together, so a right id with a different instance
     * finds nothing.
     */
    SceneResultEntity findByIdAndInstance(long id, String instanceId);

    List<SceneResultEntity> findByIds(ArrayList<String> ids);

    /**
     * Counts the results for one instance without loading them.
     */
    int countByInstanceId(String instanceId);

    int deleteBySceneAndAction(long sceneId, String action);
}
