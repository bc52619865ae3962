/*
 * Shared Room statement that deletes system_decision_result rows where rebootClean is 1; it binds
 * nothing, and rows holding 0 or NULL in that column are kept.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SystemDecisionResultDeleteOnReboot extends SharedSQLiteStatement {
    public SystemDecisionResultDeleteOnReboot(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from system_decision_result where rebootClean = 1";
    }
}
