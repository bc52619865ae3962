/*
 * Room insertion adapter that writes an ActionInfo as one intent_cache row, replacing any row it
 * conflicts with.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.seedling.ActionInfo;

public final class IntentCacheInsertionAdapter extends EntityInsertionAdapter<ActionInfo> {
    public IntentCacheInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The seven placeholders are filled by bind in this exact column order, and INSERT OR
        // REPLACE removes a clashing row before inserting.
        return "INSERT OR REPLACE INTO `intent_cache` (`query_action`,`query_domain`,`createTime`,`updateTime`,`randomTime`,`source`,`passinglyRequestCount`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, ActionInfo value) {
        // Null string fields are bound as SQL NULL, because bindString does not accept null.
        if (value.action == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.action);
        }
        if (value.domain == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.domain);
        }
        // The long and int fields are primitives, so these five columns always get a number and
        // never NULL.
        statement.bindLong(3, value.createTime);
        statement.bindLong(4, value.updateTime);
        statement.bindLong(5, value.randomTime);
        statement.bindLong(6, value.source);
        statement.bindLong(7, value.passinglyRequestCount);
    }
}
