/*
 * Room shared statement setting createTime on the system_decision_result rows matching both
 * serviceId and serviceInstanceId; bind createTime at 1, serviceId at 2, serviceInstanceId at 3.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateSystemCreateTimeByInstanceStatement extends SharedSQLiteStatement {
    public UpdateSystemCreateTimeByInstanceStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update system_decision_result set createTime = ? where serviceId = ? and serviceInstanceId = ?";
    }
}
