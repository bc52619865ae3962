/*
 * Supplies a reusable Room statement with no arguments that empties the whole CacheDataEntity
 * table in one execution.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CacheDataDeleteAllStatement extends SharedSQLiteStatement {
    public CacheDataDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM CacheDataEntity";
    }
}
