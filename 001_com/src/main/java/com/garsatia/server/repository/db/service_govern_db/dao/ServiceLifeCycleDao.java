/*
 * Declares the operations on ServiceLifeCycleEntity records: one query listing them all, one
 * insert, and four deletes. The deletes are keyed by id, by service and instance ids, by action
 * and instance, or by scene and action.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity;

import java.util.List;


public interface ServiceLifeCycleDao {
    List<ServiceLifeCycleEntity> getAllServiceLifeCycles();

    long insertServiceLifeCycle(ServiceLifeCycleEntity serviceLifeCycleEntity);

    int deleteServiceLifeCycleById(long id);

    int deleteServiceLifeCycleByKeys(String serviceId, String serviceInstanceId);

    int deleteServiceLifeCycleByActionAndInstance(String action, String serviceInstanceId);

    int deleteServiceLifeCycleBySceneAndAction(long sceneId, String action);
}
