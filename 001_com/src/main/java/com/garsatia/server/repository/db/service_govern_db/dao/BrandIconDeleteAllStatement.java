/*
 * Holds a reusable Room statement that deletes every row of brand_icon_table; it has no
 * placeholders, so nothing is bound before it executes.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class BrandIconDeleteAllStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM brand_icon_table";
    }

    public BrandIconDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
