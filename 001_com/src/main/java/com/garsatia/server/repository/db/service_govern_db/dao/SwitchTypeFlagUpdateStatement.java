/*
 * Holds a reusable Room update that sets type_flag to -1 on service_switch_entity rows matching a
 * sub-domain at index 1 and a brand code at index 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SwitchTypeFlagUpdateStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update service_switch_entity set type_flag = -1 where  sub_domain = (?) and brand_code = (?)";
    }

    public SwitchTypeFlagUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
