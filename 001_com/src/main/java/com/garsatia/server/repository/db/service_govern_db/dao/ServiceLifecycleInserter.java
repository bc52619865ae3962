/*
 * Binds ServiceLifeCycleEntity objects into an insert on service_lifecycle_table. Each entity is
 * read through its getters, and its nine values go to parameters 1 to 9 in the same order as the
 * column list in createQuery. Text values pass a null check and become SQL NULL when absent; ids,
 * times and counts are bound as longs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity;

public final class ServiceLifecycleInserter extends EntityInsertionAdapter {
    public ServiceLifecycleInserter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // No surrogate id column is written, so OR REPLACE only acts when the new row clashes with
        // an existing one on a unique constraint; it then replaces that row.
        return "INSERT OR REPLACE INTO `service_lifecycle_table` (`scene_id`,`service_id`,`service_instance_id`,`update_time`,`click_count`,`show_count`,`action`,`policy_name`,`expire_time`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        ServiceLifeCycleEntity serviceLifeCycleEntity = (ServiceLifeCycleEntity) obj;
        // scene_id is numeric and comes first, ahead of the two text ids.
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
        // The update time and the click and show counts are numbers and need no null checks.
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
        // expire_time is bound as it is; ServiceLifecycleExpiryDeleter reads it as minutes.
        supportSqliteStatement.bindLong(9, serviceLifeCycleEntity.getExpireTime());
    }
}
