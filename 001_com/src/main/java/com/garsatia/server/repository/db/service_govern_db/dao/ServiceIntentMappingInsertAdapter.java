/*
 * Binds Mapping objects into an insert-or-replace statement on service_intent_mapping. Room
 * prepares the SQL from createQuery, then calls bind for each entity with its values in the SQL's
 * column order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import app.seedling.Mapping;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class ServiceIntentMappingInsertAdapter extends EntityInsertionAdapter {
    public ServiceIntentMappingInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // nullif stores an id of 0 as NULL; any other id is stored as given, and OR REPLACE lets
        // it overwrite the row it collides with.
        return "INSERT OR REPLACE INTO `service_intent_mapping` (`action`,`serviceId`,`domain`,`id`) VALUES (?,?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object o) {
        // The cast throws ClassCastException if anything other than a Mapping is passed.
        Mapping mapping = (Mapping) o;
        String action = mapping.action;
        // Nullable strings are bound as SQL NULL, because bindString does not take a null value.
        if (action == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, action);
        }
        String serviceId = mapping.serviceId;
        if (serviceId == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, serviceId);
        }
        String domain = mapping.domain;
        if (domain == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, domain);
        }
        // id is a primitive long with no null case; 0 is the value the SQL turns into NULL.
        supportSqliteStatement.bindLong(4, mapping.id);
    }
}
