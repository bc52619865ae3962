/*
 * Stores DomainCloudEntity objects in domain_cloud_entity through Room's insertion adapter, which
 * compiles createQuery once and calls bind to fill the statement for each entity.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;


public final class DomainCloudInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // A sub-domain or domain that clashes with a unique or primary key overwrites the stored
        // row rather than raising a constraint error.
        return "INSERT OR REPLACE INTO `domain_cloud_entity` (`sub_domain`,`domain`) VALUES (?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Index 1 takes the sub-domain and index 2 the domain, matching the column list above; a
        // null value binds SQL NULL.
        DomainCloudEntity domainCloudEntity = (DomainCloudEntity) obj;
        if (domainCloudEntity.getSubDomain() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, domainCloudEntity.getSubDomain());
        }
        if (domainCloudEntity.getDomain() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, domainCloudEntity.getDomain());
        }
    }

    public DomainCloudInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
