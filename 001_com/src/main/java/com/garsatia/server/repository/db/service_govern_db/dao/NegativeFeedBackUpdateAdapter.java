/*
 * Rewrites an existing negative_feedback_table row from a NegativeFeedBackEntity through Room.
 * bind fills fourteen placeholders. The first eleven set every column in the same order as the
 * insert adapter, and the last three repeat service_id, service_instance_id and feedback_reason
 * for the WHERE clause. The row matched is therefore the one whose three key values equal the
 * entity's.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity;

public final class NegativeFeedBackUpdateAdapter extends EntityDeletionOrUpdateAdapter<NegativeFeedBackEntity> {
    public NegativeFeedBackUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, NegativeFeedBackEntity negativeFeedBackEntity) {
        if (negativeFeedBackEntity.getTraceId() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, negativeFeedBackEntity.getTraceId());
        }
        supportSqliteStatement.bindLong(2, negativeFeedBackEntity.getSceneId());
        if (negativeFeedBackEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, negativeFeedBackEntity.getServiceId());
        }
        if (negativeFeedBackEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindString(4, negativeFeedBackEntity.getServiceInstanceId());
        }
        supportSqliteStatement.bindLong(5, negativeFeedBackEntity.getFeedbackReason());
        supportSqliteStatement.bindLong(6, negativeFeedBackEntity.getTimeStamp());
        supportSqliteStatement.bindLong(7, negativeFeedBackEntity.getExpiredTime());
        supportSqliteStatement.bindLong(8, negativeFeedBackEntity.getEntryType());
        supportSqliteStatement.bindLong(9, negativeFeedBackEntity.getDisableEntry());
        supportSqliteStatement.bindLong(10, negativeFeedBackEntity.getIntentCreateTime());
        if (negativeFeedBackEntity.getExtra() == null) {
            supportSqliteStatement.bindNull(11);
        } else {
            supportSqliteStatement.bindString(11, negativeFeedBackEntity.getExtra());
        }
        // Positions 12 to 14 identify the target row and are read from the same entity as
        // positions 3, 4 and 5, so the three key columns keep their values after the update. A
        // null service id or instance id binds NULL here, and because service_id = NULL is never
        // true, no row is updated.
        if (negativeFeedBackEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, negativeFeedBackEntity.getServiceId());
        }
        if (negativeFeedBackEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(13);
        } else {
            supportSqliteStatement.bindString(13, negativeFeedBackEntity.getServiceInstanceId());
        }
        supportSqliteStatement.bindLong(14, negativeFeedBackEntity.getFeedbackReason());
    }

    /**
     * With UPDATE OR REPLACE, if the new values collide with another row's unique key, SQLite
     * deletes that other row instead of aborting the update.
     */
    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE OR REPLACE `negative_feedback_table` SET `trace_id` = ?,`scene_id` = ?,`service_id` = ?,`service_instance_id` = ?,`feedback_reason` = ?,`timestamp` = ?,`expired_time` = ?,`feedback_entry` = ?,`disable_entry` = ?,`intent_create_time` = ?,`extra` = ? WHERE `service_id` = ? AND `service_instance_id` = ? AND `feedback_reason` = ?";
    }
}
