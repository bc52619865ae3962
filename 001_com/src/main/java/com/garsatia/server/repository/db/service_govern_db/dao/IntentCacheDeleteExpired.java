/*
 * Shared Room statement that deletes intent_cache rows once updateTime plus randomTime is at or
 * before the one bound value.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class IntentCacheDeleteExpired extends SharedSQLiteStatement {
    public IntentCacheDeleteExpired(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from intent_cache where updateTime + randomTime <= ?";
    }
}
