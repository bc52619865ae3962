/*
 * Binds ElleNo objects into an insert-or-replace statement on the card_service_intent_mapping
 * table. Room calls createQuery once to prepare the SQL, then calls bind for each entity, so the
 * bind indices must follow the column order in that SQL.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import app.seedling.ElleNo;
import androidx.sqlite.db.SupportSQLiteStatement;


/**
 * Inserts ElleNo rows; an existing row that collides on a unique key is replaced, not
 * rejected.
 */
public final class CardServiceIntentMappingInsertAdapter extends EntityInsertionAdapter {
    public CardServiceIntentMappingInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity whose id is still 0 is inserted
        // with a NULL id instead of 0; any other id is stored as given and, through OR REPLACE,
        // takes the place of a row it collides with.
        return "INSERT OR REPLACE INTO `card_service_intent_mapping` (`action`,`serviceId`,`domain`,`id`) VALUES (?,?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object o) {
        // The cast throws ClassCastException if anything other than an ElleNo is passed.
        ElleNo elleNo = (ElleNo) o;
        String action = elleNo.action;
        // Each nullable string is bound as SQL NULL when absent, because bindString does not take
        // a null value.
        if (action == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, action);
        }
        String serviceId = elleNo.serviceId;
        if (serviceId == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, serviceId);
        }
        String domain = elleNo.domain;
        if (domain == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, domain);
        }
        // id is a primitive here, so it needs no null check; 0 is the value the SQL maps to NULL.
        supportSqliteStatement.bindLong(4, elleNo.id);
    }
}
