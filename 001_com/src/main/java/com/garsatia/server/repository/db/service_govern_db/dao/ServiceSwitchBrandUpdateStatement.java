/*
 * Holds a reusable Room update with four placeholders. Index 1 is the new brand_switch value and
 * index 2 is the sub-domain to change. That sub-domain's rows change only where brand_code equals
 * the subdomain_table code found for the sub-domain at index 3 and the brand name at index 4. If
 * the lookup finds no row, it yields NULL and nothing is updated.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceSwitchBrandUpdateStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "update service_switch_entity set brand_switch = (?) where sub_domain = (?) and brand_code = (select distinct brand_code from subdomain_table where sub_domain = (?) and brand_name = (?))";
    }

    public ServiceSwitchBrandUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
