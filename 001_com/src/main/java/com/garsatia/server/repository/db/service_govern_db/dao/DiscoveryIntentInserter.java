/*
 * Maps DiscoveryIntent objects onto an insert into discovery_intent, with bind filling the four
 * parameters in column order for each entity.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.seedling.DiscoveryIntent;

public final class DiscoveryIntentInserter extends EntityInsertionAdapter {
    public DiscoveryIntentInserter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // No id column is written, so OR REPLACE only replaces an existing row when the new one
        // clashes with it on a unique constraint of the table.
        return "INSERT OR REPLACE INTO `discovery_intent` (`action`,`domain`,`update_time`,`frequency`) VALUES (?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        DiscoveryIntent discoveryIntent = (DiscoveryIntent) obj;
        // A null action or domain is bound as SQL NULL; updateTime and frequency are numbers and
        // are bound as longs.
        String str = discoveryIntent.action;
        if (str == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, str);
        }
        String str2 = discoveryIntent.domain;
        if (str2 == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, str2);
        }
        supportSqliteStatement.bindLong(3, discoveryIntent.updateTime);
        supportSqliteStatement.bindLong(4, discoveryIntent.frequency);
    }
}
