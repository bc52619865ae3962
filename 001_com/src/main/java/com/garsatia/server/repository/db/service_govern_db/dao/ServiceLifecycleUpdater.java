/*
 * Updates a stored ServiceLifeCycleEntity row through Room's EntityDeletionOrUpdateAdapter. bind
 * fills parameters 1 to 9 with the new column values and parameters 10 to 12 with the row's key,
 * all taken from the same entity. The key columns are therefore rewritten with the values they
 * already hold, and only the other columns really change. If no row has that service id, instance
 * id and scene id, nothing is updated.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity;

public final class ServiceLifecycleUpdater extends EntityDeletionOrUpdateAdapter {
    public ServiceLifecycleUpdater(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        // With OR REPLACE, a new value that clashes with another row on a unique constraint
        // deletes that row instead of failing the update.
        return "UPDATE OR REPLACE `service_lifecycle_table` SET `scene_id` = ?,`service_id` = ?,`service_instance_id` = ?,`update_time` = ?,`click_count` = ?,`show_count` = ?,`action` = ?,`policy_name` = ?,`expire_time` = ? WHERE `service_id` = ? AND `service_instance_id` = ? AND `scene_id` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        ServiceLifeCycleEntity serviceLifeCycleEntity = (ServiceLifeCycleEntity) obj;
        supportSqliteStatement.bindLong(1, serviceLifeCycleEntity.getSceneId());
        if (serviceLifeCycleEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, serviceLifeCycleEntity.getServiceId());
        }
        if (serviceLifeCycleEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, serviceLifeCycleEntity.getServiceInstanceId());
        }
        supportSqliteStatement.bindLong(4, serviceLifeCycleEntity.getUpdateTime());
        supportSqliteStatement.bindLong(5, serviceLifeCycleEntity.getClickCount());
        supportSqliteStatement.bindLong(6, serviceLifeCycleEntity.getShowCount());
        if (serviceLifeCycleEntity.getAction() == null) {
            supportSqliteStatement.bindNull(7);
        } else {
            supportSqliteStatement.bindString(7, serviceLifeCycleEntity.getAction());
        }
        if (serviceLifeCycleEntity.getPolicyName() == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindString(8, serviceLifeCycleEntity.getPolicyName());
        }
        supportSqliteStatement.bindLong(9, serviceLifeCycleEntity.getExpireTime());
        // The WHERE key goes in the order service_id, service_instance_id, scene_id, unlike the
        // SET order, which starts with scene_id.
        if (serviceLifeCycleEntity.getServiceId() == null) {
            // A null id binds NULL, and service_id = NULL is never true in SQL, so an entity with
            // a null service id or instance id matches no row.
            supportSqliteStatement.bindNull(10);
        } else {
            supportSqliteStatement.bindString(10, serviceLifeCycleEntity.getServiceId());
        }
        if (serviceLifeCycleEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(11);
        } else {
            supportSqliteStatement.bindString(11, serviceLifeCycleEntity.getServiceInstanceId());
        }
        supportSqliteStatement.bindLong(12, serviceLifeCycleEntity.getSceneId());
    }
}
