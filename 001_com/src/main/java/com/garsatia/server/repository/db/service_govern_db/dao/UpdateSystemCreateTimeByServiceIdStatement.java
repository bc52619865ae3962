/*
 * Room shared statement setting createTime on every system_decision_result row with the bound
 * serviceId, across all its instance ids; bind createTime at 1 and serviceId at 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSystemCreateTimeByServiceIdStatement extends SharedSQLiteStatement {
    public UpdateSystemCreateTimeByServiceIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update system_decision_result set createTime = ? where serviceId = ? ";
    }
}
