/*
 * Deletes system_decision_result rows matching an entity's serviceId and serviceInstanceId through
 * Room's deletion adapter, which compiles createQuery once and calls bind for each entity passed
 * to it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;


public final class SystemResultDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        // Only these two columns form the match, so every row sharing both ids is removed and
        // other entity fields are ignored.
        return "DELETE FROM `system_decision_result` WHERE `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // A null id binds SQL NULL, and because NULL never compares equal with =, such an entity
        // deletes no rows.
        SystemResultEntity systemResultEntity = (SystemResultEntity) obj;
        if (systemResultEntity.getServiceId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, systemResultEntity.getServiceId());
        }
        if (systemResultEntity.getServiceInstanceId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, systemResultEntity.getServiceInstanceId());
        }
    }

    public SystemResultDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
