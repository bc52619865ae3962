/*
 * Sets brand_switch on every service_switch_entity row whose brand_code equals the second
 * argument; the first argument is the new value, and a NULL brand code matches nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class BrandSwitchUpdater extends SharedSQLiteStatement {
    public BrandSwitchUpdater(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update service_switch_entity set brand_switch = (?) where brand_code = (?)";
    }
}
