/*
 * Writes ActionMapping objects into action_mapping through Room's insertion adapter: createQuery
 * gives the statement, and bind fills its four parameters for each entity.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.seedling.ActionMapping;

public final class ActionMappingInserter extends EntityInsertionAdapter {
    public ActionMappingInserter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks the id when id is an integer
        // primary key; OR REPLACE replaces any row that clashes on a unique key instead of
        // failing.
        return "INSERT OR REPLACE INTO `action_mapping` (`action_in`,`action_out`,`min_os_ver`,`id`) VALUES (?,?,?,nullif(?, 0))";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        ActionMapping actionMapping = (ActionMapping) obj;
        // Null strings are bound with bindNull rather than passed to bindString; parameter indexes
        // start at 1 and follow the column order.
        if (actionMapping.getActionIn() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, actionMapping.getActionIn());
        }
        if (actionMapping.getActionOut() == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, actionMapping.getActionOut());
        }
        supportSqliteStatement.bindLong(3, actionMapping.getMinOsVer());
        supportSqliteStatement.bindLong(4, actionMapping.id);
    }
}
