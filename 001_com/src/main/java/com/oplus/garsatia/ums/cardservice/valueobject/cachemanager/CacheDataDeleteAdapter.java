/*
 * Supplies Room with a delete statement that removes one CacheDataEntity row, matched on
 * cardIndex, cardType and hostId taken from the entity passed in.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CacheDataDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        CacheDataEntity cacheDataEntity = (CacheDataEntity) entity;
        // Binding order must follow the placeholders in createQuery: slot 1 cardIndex, 2 cardType,
        // 3 hostId. Swapping either side makes the delete match the wrong rows or none.
        statement.bindLong(1, cacheDataEntity.cardIndex);
        statement.bindLong(2, cacheDataEntity.cardType);
        statement.bindLong(3, cacheDataEntity.hostId);
    }

    public CacheDataDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `CacheDataEntity` WHERE `cardIndex` = ? AND `cardType` = ? AND `hostId` = ?";
    }
}
