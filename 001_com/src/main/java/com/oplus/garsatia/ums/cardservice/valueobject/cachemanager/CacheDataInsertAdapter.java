/*
 * Supplies Room with an insert statement that writes one CacheDataEntity row from the four fields
 * of the entity passed in.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CacheDataInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        CacheDataEntity cacheDataEntity = (CacheDataEntity) entity;
        // Slots 1 to 4 must line up with the column list in createQuery; uiData goes in as a blob
        // at slot 4.
        statement.bindLong(1, cacheDataEntity.cardIndex);
        statement.bindLong(2, cacheDataEntity.cardType);
        statement.bindLong(3, cacheDataEntity.hostId);
        statement.bindBlob(4, cacheDataEntity.uiData);
    }

    public CacheDataInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a uniqueness conflict overwrite the existing row instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `CacheDataEntity` (`cardIndex`,`cardType`,`hostId`,`uiData`) VALUES (?,?,?,?)";
    }
}
