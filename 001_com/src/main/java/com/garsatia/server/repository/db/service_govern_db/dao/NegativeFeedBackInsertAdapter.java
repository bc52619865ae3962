/*
 * Writes a NegativeFeedBackEntity into negative_feedback_table through Room. Room takes the SQL
 * from createQuery, compiles it once and reuses it, and for each insert calls bind to fill the
 * eleven placeholders from the entity before executing. bind and createQuery must stay in step,
 * since placeholder N receives the value for the Nth listed column.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity;

public final class NegativeFeedBackInsertAdapter extends EntityInsertionAdapter<NegativeFeedBackEntity> {
    public NegativeFeedBackInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * String fields pass through a null check and become SQL NULL when absent, while the numeric
     * getters go straight to bindLong. For example, trace_id is at 1, scene_id at 2 and extra last
     * at 11, matching the order of the column list.
     */
    @Override
    // androidx.room.EntityInsertionAdapter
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
        // The entry type is stored in the feedback_entry column, which is position 8 in the column
        // list.
        supportSqliteStatement.bindLong(8, negativeFeedBackEntity.getEntryType());
        supportSqliteStatement.bindLong(9, negativeFeedBackEntity.getDisableEntry());
        supportSqliteStatement.bindLong(10, negativeFeedBackEntity.getIntentCreateTime());
        if (negativeFeedBackEntity.getExtra() == null) {
            supportSqliteStatement.bindNull(11);
        } else {
            supportSqliteStatement.bindString(11, negativeFeedBackEntity.getExtra());
        }
    }

    /**
     * With INSERT OR REPLACE, an insert that collides with an existing row's unique key deletes
     * that row and stores this one instead of failing.
     */
    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `negative_feedback_table` (`trace_id`,`scene_id`,`service_id`,`service_instance_id`,`feedback_reason`,`timestamp`,`expired_time`,`feedback_entry`,`disable_entry`,`intent_create_time`,`extra`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }
}
