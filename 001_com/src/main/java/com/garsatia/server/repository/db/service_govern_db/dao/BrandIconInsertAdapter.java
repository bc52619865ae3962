/*
 * Writes BrandIconEntity objects into brand_icon_table through Room's insertion adapter, which
 * prepares the SQL from createQuery once and calls bind for each entity before executing it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;


public final class BrandIconInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique or primary key replace the stored row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `brand_icon_table` (`brand_code`,`cloud_url`,`local_url`) VALUES (?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Placeholders are one-based and follow the query's column order (1 brand_code, 2
        // cloud_url, 3 local_url), and a null field binds SQL NULL.
        BrandIconEntity brandIconEntity = (BrandIconEntity) obj;
        if (brandIconEntity.getBrandCode() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, brandIconEntity.getBrandCode());
        }
        if (brandIconEntity.getCloudUrl() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, brandIconEntity.getCloudUrl());
        }
        if (brandIconEntity.getLocalUrl() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, brandIconEntity.getLocalUrl());
        }
    }

    public BrandIconInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
