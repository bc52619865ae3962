/*
 * Sets sub_domain_switch on all service_switch_entity rows with the given sub_domain: parameter 1
 * is the new value and parameter 2 is the sub domain, and NULL sub domains never match.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SubDomainSwitchUpdater extends SharedSQLiteStatement {
    public SubDomainSwitchUpdater(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update service_switch_entity set sub_domain_switch = (?) where sub_domain = (?)";
    }
}
